/*
 * Two-step delete for a row. The adapter's pendingDeletes set marks the entries that wait for a
 * second tap, and isPending is taken when the listener is built.
 */
package beeper;

import android.view.View;

// The first tap asks for a second one; the second tap deletes the entry.
public final class DeleteClickListener implements View.OnClickListener {
    public final boolean isPending;
    public final BeeperAdapter adapter;
    public final long entryId;
    public final BeeperViewHolder vh;

    public DeleteClickListener(boolean isPending, BeeperAdapter adapter, long entryId,
            BeeperViewHolder vh) {
        this.isPending = isPending;
        this.adapter = adapter;
        this.entryId = entryId;
        this.vh = vh;
    }

    @Override
    public final void onClick(View view) {
        if (isPending) {
            // The id leaves the pending set before the delete, so a later entry that reuses the
            // same id starts unarmed.
            adapter.pendingDeletes.remove(entryId);
            adapter.callbacks.deleteBeeper(entryId);
        } else {
            adapter.pendingDeletes.add(entryId);
            // Binds the row again now that its id is in pendingDeletes.
            adapter.notifyItemChanged(vh.getBindingAdapterPosition());
        }
    }
}
