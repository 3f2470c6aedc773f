/*
 * Reacts to a row's switch by changing its label at once and handing a changed copy of the row's
 * entry to the host screen to store.
 */
package beeper;

import android.widget.CompoundButton;

import model.Beeper;

// The row's switch turns its entry on or off.
public final class BeeperEnabledListener implements CompoundButton.OnCheckedChangeListener {
    public final BeeperAdapter adapter;
    public final long entryId;
    public final Beeper entry;
    public final BeeperViewHolder vh;

    public BeeperEnabledListener(BeeperAdapter adapter, long entryId, Beeper entry,
            BeeperViewHolder vh) {
        this.adapter = adapter;
        this.entryId = entryId;
        this.entry = entry;
        this.vh = vh;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The label is set here, before the host stores and resubmits the list, so it matches the
        // switch without waiting for a rebind.
        BeeperViewHolder.bindSwitch(vh.binding.switchEnabled, isChecked);
        // The bound entry is left as it is and a copy is changed, so the old and new values can
        // still be compared as different.
        Beeper updated = entry.copy();
        updated.enabled = isChecked;
        adapter.host.updateBeeper(updated);
    }
}
