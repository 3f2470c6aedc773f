/*
 * Saves one text field of a beeper row when the user leaves it. The field code picks which Beeper
 * property gets the typed text, and a changed copy goes to the host.
 */
package beeper;

import android.view.View;
import android.widget.EditText;

import model.Beeper;

// Stores a field's text when it loses focus. field: 0 offset, 1 after, 2 times, 3 period,
// 4 frequency, 5 duration, 6 gain.
public final class BeeperFocusListener implements View.OnFocusChangeListener {
    public final BeeperViewHolder vh;
    public final BeeperAdapter adapter;
    public final long entryId;
    public final Beeper entry;
    public final int field;

    public BeeperFocusListener(BeeperViewHolder vh, BeeperAdapter adapter, long entryId,
            Beeper entry, int field) {
        this.vh = vh;
        this.adapter = adapter;
        this.entryId = entryId;
        this.entry = entry;
        this.field = field;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus saves nothing; only losing focus counts as the end of an edit.
        if (hasFocus) {
            return;
        }
        String text = ((EditText) view).getText().toString();
        Beeper updated = entry.copy();
        switch (field) {
            case 0: updated.offset = text; break;
            case 1: updated.after = text; break;
            case 2: updated.times = text; break;
            case 3: updated.period = text; break;
            case 4: updated.frequency = text; break;
            case 5: updated.duration = text; break;
            // Code 6 and any code not listed above both write gain.
            default: updated.gain = text; break;
        }
        // An unchanged value is not sent to the host, so no list is stored or resubmitted. For
        // example, focus may pass through a field without any typing.
        if (!updated.equals(entry)) {
            adapter.host.updateBeeper(updated);
        }
    }
}
