/*
 * Tells DiffUtil how to match old and new Beeper lists, so only the rows that were added, moved or
 * edited are bound again.
 */
package beeper;

import androidx.recyclerview.widget.DiffUtil;

import model.Beeper;

// Rows are the same entry when their ids match, and unchanged when every field matches.
public final class BeeperDiffCallback extends DiffUtil.ItemCallback<Beeper> {
    @Override
    public final boolean areItemsTheSame(Beeper oldItem, Beeper newItem) {
        return oldItem.id == newItem.id;
    }

    @Override
    public final boolean areContentsTheSame(Beeper oldItem, Beeper newItem) {
        // Uses Beeper.equals, which compares the id, the enabled flag and every text field.
        return oldItem.equals(newItem);
    }
}
