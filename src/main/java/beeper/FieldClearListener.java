/*
 * Clears one text field of a row when its end icon is tapped. The field code indexes a fixed array
 * of the row's seven inputs.
 */
package beeper;

import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

import databinding.BeeperItemBinding;

// A field's end icon empties it and gives it focus; the empty value is stored when the field
// loses focus. field: 0 period, 1 times, 2 frequency, 3 duration, 4 offset, 5 after, 6 gain.
public final class FieldClearListener implements View.OnClickListener {
    public final BeeperViewHolder vh;
    public final int field;

    public FieldClearListener(BeeperViewHolder vh, int field) {
        this.vh = vh;
        this.field = field;
    }

    @Override
    public final void onClick(View view) {
        BeeperItemBinding b = vh.binding;
        // This order differs from BeeperFocusListener's codes: code 0 is period here but offset
        // there.
        TextInputEditText[] fields = {b.inputPeriod, b.inputTimes, b.inputFrequency,
                b.inputDuration, b.inputOffset, b.inputAfter, b.inputGain};
        TextInputEditText input = fields[field];
        // Emptying the text also runs the field's watcher, which hides the clear icon.
        input.setText("");
        input.requestFocus();
    }
}
