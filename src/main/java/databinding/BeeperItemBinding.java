/*
 * Holds direct references to every view in one beeper row, so the view holder and listeners reach
 * widgets without lookups. Each of the seven text inputs comes with its TextInputLayout, whose end
 * icon clears the field. The root CardView is what the view holder passes to RecyclerView as the
 * row's item view.
 */
package databinding;

import android.widget.Button;
import android.widget.Spinner;

import androidx.cardview.widget.CardView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

// View binding for layout beeper_item.
public final class BeeperItemBinding {
    /**
     * Passed to the ViewHolder constructor as the row's item view.
     */
    public final CardView root;
    /**
     * Its clicks arm and then confirm a delete through DeleteClickListener.
     */
    public final Button btnDelete;
    public final TextInputEditText inputAfter;
    public final TextInputLayout inputAfterLayout;
    public final TextInputEditText inputDuration;
    public final TextInputLayout inputDurationLayout;
    public final TextInputEditText inputFrequency;
    public final TextInputLayout inputFrequencyLayout;
    public final TextInputEditText inputGain;
    public final TextInputLayout inputGainLayout;
    public final TextInputEditText inputOffset;
    public final TextInputLayout inputOffsetLayout;
    /**
     * First in FieldClearListener's array, so its clear code is 0.
     */
    public final TextInputEditText inputPeriod;
    public final TextInputLayout inputPeriodLayout;
    public final TextInputEditText inputTimes;
    public final TextInputLayout inputTimesLayout;
    /**
     * Its selection is handled by WaveformSelectedListener, whose positions index the waveform
     * values list.
     */
    public final Spinner spinnerWaveform;
    /**
     * Its text label is set by BeeperViewHolder.bindSwitch.
     */
    public final SwitchMaterial switchEnabled;

    /**
     * Takes every view as already found; it looks nothing up and checks nothing for null.
     */
    public BeeperItemBinding(CardView root, Button btnDelete,
            TextInputEditText inputAfter, TextInputLayout inputAfterLayout,
            TextInputEditText inputDuration, TextInputLayout inputDurationLayout,
            TextInputEditText inputFrequency, TextInputLayout inputFrequencyLayout,
            TextInputEditText inputGain, TextInputLayout inputGainLayout,
            TextInputEditText inputOffset, TextInputLayout inputOffsetLayout,
            TextInputEditText inputPeriod, TextInputLayout inputPeriodLayout,
            TextInputEditText inputTimes, TextInputLayout inputTimesLayout,
            Spinner spinnerWaveform, SwitchMaterial switchEnabled) {
        this.root = root;
        this.btnDelete = btnDelete;
        this.inputAfter = inputAfter;
        this.inputAfterLayout = inputAfterLayout;
        this.inputDuration = inputDuration;
        this.inputDurationLayout = inputDurationLayout;
        this.inputFrequency = inputFrequency;
        this.inputFrequencyLayout = inputFrequencyLayout;
        this.inputGain = inputGain;
        this.inputGainLayout = inputGainLayout;
        this.inputOffset = inputOffset;
        this.inputOffsetLayout = inputOffsetLayout;
        this.inputPeriod = inputPeriod;
        this.inputPeriodLayout = inputPeriodLayout;
        this.inputTimes = inputTimes;
        this.inputTimesLayout = inputTimesLayout;
        this.spinnerWaveform = spinnerWaveform;
        this.switchEnabled = switchEnabled;
    }
}
