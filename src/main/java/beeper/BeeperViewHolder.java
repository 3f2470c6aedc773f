/*
 * Holds one inflated beeper row and offers static helpers that are used when it is bound: the
 * switch label, showing text after dropping the field's earlier watcher, and a watcher that shows
 * or hides the clear icon. The field's current watcher is kept in its view tag, which is how
 * bindText finds and removes it before new text is shown.
 */
package beeper;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import databinding.BeeperItemBinding;

import welnovio.tranquilstopwatch.R;

// One row of the beeper list.
public final class BeeperViewHolder extends RecyclerView.ViewHolder {
    public final BeeperAdapter adapter;
    public final BeeperItemBinding binding;

    public BeeperViewHolder(BeeperAdapter adapter, BeeperItemBinding binding) {
        super(binding.root);
        this.adapter = adapter;
        this.binding = binding;
    }

    // The switch's label tells whether the entry is on.
    public static void bindSwitch(SwitchMaterial switchEnabled, boolean enabled) {
        switchEnabled.setText(enabled ? R.string.beeper_enabled : R.string.beeper_disabled);
    }

    // Removes the watcher of the row this field showed before, then shows the stored value.
    public static void bindText(TextInputEditText field, String value) {
        // The old watcher is removed before setText below, so the text set here does not run the
        // watcher from the previous binding.
        field.removeTextChangedListener((TextWatcher) field.getTag());
        // Equal text is not set again, which keeps the cursor and selection of a field the user is
        // typing in when its row is bound again.
        if (!value.contentEquals(field.getText())) {
            field.setText(value);
        }
    }

    // The field's clear icon shows only while there is text to clear.
    public static void addWatcher(BeeperViewHolder vh, TextInputEditText field) {
        // Expects the edit text to sit in the layout's inner frame, so its grandparent is the
        // TextInputLayout.
        TextInputLayout layout = (TextInputLayout) field.getParent().getParent();
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                layout.setEndIconVisible(s.length() > 0);
            }
        };
        // Runs once by hand so the icon matches the text already shown, before any edit.
        watcher.afterTextChanged(field.getText());
        field.setTag(watcher);
        field.addTextChangedListener(watcher);
    }
}
