/*
 * Shows the user's beeper entries as editable cards in a RecyclerView. onCreateViewHolder inflates
 * one beeper_item card, resolves each required child view into a BeeperItemBinding and wraps it in
 * a BeeperViewHolder that points back to this adapter. onBindViewHolder fills that card from the
 * entry at the given position and attaches switch, spinner, focus, end-icon and delete listeners,
 * each given the entry and its id. New lists arrive through submitList; the AsyncListDiffer
 * compares them with BeeperDiffCallback and reports the changes to this adapter, so the row count
 * and the row contents come from the same list. pendingDeletes survives across binds and decides
 * how each delete button is drawn.
 */
package beeper;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import databinding.BeeperItemBinding;

import java.util.LinkedHashSet;
import java.util.List;

import kotlin.collections.CollectionsKt;

import model.Beeper;

import welnovio.tranquilstopwatch.R;

// The RecyclerView adapter for the beeper list.
public final class BeeperAdapter extends RecyclerView.Adapter {

    public final BeeperHost host;

    public final BeeperCallbacks callbacks;

    // Computes list diffs on a background thread and dispatches the updates.
    public final AsyncListDiffer differ;

    // Set of beeper IDs currently in the "tap again to confirm" state.
    public final LinkedHashSet pendingDeletes = new LinkedHashSet();

    /**
     * Wires a list differ to this adapter. The diff executor is the config's shared two-thread
     * pool, so every adapter instance shares the same threads.
     */
    public BeeperAdapter(BeeperHost host, BeeperCallbacks callbacks) {
        super();

        // Tells the differ which old and new entries are the same item and whether a changed item
        // needs rebinding; without it every new list would look like a full replacement.
        BeeperDiffCallback diffCallback = new BeeperDiffCallback();
        // Forwards each insert, remove, move and change the diff finds to this adapter's
        // notifyItem methods, so RecyclerView animates only the rows that changed.
        AdapterListUpdateCallback updateCallback = new AdapterListUpdateCallback(this);

        AsyncDifferConfig config = new AsyncDifferConfig.Builder<>(diffCallback).build();
        // The differ is created before host and callbacks are assigned; nothing in the constructor
        // reads them in between, so this order is harmless.
        this.differ = new AsyncListDiffer(updateCallback, config);

        this.host = host;
        this.callbacks = callbacks;
    }

    /**
     * The item count is the size of the differ's current list, the same list onBindViewHolder()
     * reads rows from.
     */
    @Override
    public final int getItemCount() {
        return this.differ.getCurrentList().size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast cannot fail for rows of this adapter, since onCreateViewHolder only ever
        // returns BeeperViewHolder.
        BeeperViewHolder vh = (BeeperViewHolder) holder;
        // Position indexes the differ's current list, which still holds the previous list until a
        // background diff finishes, so a row always matches the count getItemCount() reported.
        Beeper entry = (Beeper) this.differ.getCurrentList().get(position);
        // Listeners are given the id as well as the entry, because the row's position changes as
        // entries are added or removed while the id stays with the entry.
        long entryId = entry.id;
        BeeperItemBinding binding = vh.binding;
        // Resources are resolved through the card's own context, so labels and theme colors follow
        // the theme the card was inflated with.
        Context ctx = binding.root.getContext();
        // vh.adapter is this adapter, because onCreateViewHolder passes this when it builds the
        // holder.
        BeeperAdapter adapter = vh.adapter;

        // The listener of the entry this row showed before is removed, and the checked state is
        // written before this row's listener is attached, so setting it reports no change.
        binding.switchEnabled.setOnCheckedChangeListener(null);
        binding.switchEnabled.setChecked(entry.enabled);
        BeeperViewHolder.bindSwitch(binding.switchEnabled, entry.enabled);
        binding.switchEnabled.setOnCheckedChangeListener(
            new BeeperEnabledListener(adapter, entryId, entry, vh));

        // The seven fields show the entry's strings unchanged; values are only parsed and clamped
        // later, in BeepScheduler.scheduleNext(), so a field can hold text the scheduler replaces
        // with its default.
        BeeperViewHolder.bindText(binding.inputFrequency, entry.frequency);
        BeeperViewHolder.bindText(binding.inputDuration, entry.duration);
        BeeperViewHolder.bindText(binding.inputGain, entry.gain);
        BeeperViewHolder.bindText(binding.inputOffset, entry.offset);
        BeeperViewHolder.bindText(binding.inputAfter, entry.after);
        BeeperViewHolder.bindText(binding.inputTimes, entry.times);
        BeeperViewHolder.bindText(binding.inputPeriod, entry.period);
        // Watchers are added only after all seven fields have been filled from the entry.
        BeeperViewHolder.addWatcher(vh, binding.inputFrequency);
        BeeperViewHolder.addWatcher(vh, binding.inputDuration);
        BeeperViewHolder.addWatcher(vh, binding.inputGain);
        BeeperViewHolder.addWatcher(vh, binding.inputOffset);
        BeeperViewHolder.addWatcher(vh, binding.inputAfter);
        BeeperViewHolder.addWatcher(vh, binding.inputTimes);
        BeeperViewHolder.addWatcher(vh, binding.inputPeriod);

        // ── Waveform spinner ───────────────────────────────────────────────────
        List waveformValues = CollectionsKt.listOf(new String[]{"sine", "square", "triangle", "sawtooth"});
        // Labels are listed in the same order as waveformValues, so a spinner index picks the
        // label here and the stored value in WaveformSelectedListener.
        List waveformLabels = CollectionsKt.listOf(new String[]{
            ctx.getString(R.string.beeper_waveform_sine),
            ctx.getString(R.string.beeper_waveform_square),
            ctx.getString(R.string.beeper_waveform_triangle),
            ctx.getString(R.string.beeper_waveform_sawtooth)});
        // A new ArrayAdapter is built on every bind so the labels come from this card's context.
        ArrayAdapter waveAdapter = new ArrayAdapter(ctx, android.R.layout.simple_spinner_item, waveformLabels);
        waveAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.spinnerWaveform.setAdapter(waveAdapter);
        // An unknown or null waveform gives -1 and falls back to index 0, "sine", which is also
        // the scheduler's fallback; for example "noise" shows as the sine label.
        int idx = waveformValues.indexOf(entry.waveform);
        if (idx < 0) {
            idx = 0;
        }
        binding.spinnerWaveform.setSelection(idx);
        // The listener is set after setSelection, and receives the value list to turn the chosen
        // position back into a stored string.
        binding.spinnerWaveform.setOnItemSelectedListener(
            new WaveformSelectedListener(adapter, entryId, entry, waveformValues));

        // ── Focus listeners ────────────────────────────────────────────────────
        binding.inputFrequency.setOnFocusChangeListener(
            new BeeperFocusListener(vh, adapter, entryId, entry, 4));
        // The last argument selects which entry field the listener handles: offset 0, after 1,
        // times 2, period 3, frequency 4, duration 5, gain 6.
        binding.inputDuration.setOnFocusChangeListener(
            new BeeperFocusListener(vh, adapter, entryId, entry, 5));
        binding.inputGain.setOnFocusChangeListener(
            new BeeperFocusListener(vh, adapter, entryId, entry, 6));
        binding.inputOffset.setOnFocusChangeListener(
            new BeeperFocusListener(vh, adapter, entryId, entry, 0));
        binding.inputAfter.setOnFocusChangeListener(
            new BeeperFocusListener(vh, adapter, entryId, entry, 1));
        binding.inputTimes.setOnFocusChangeListener(
            new BeeperFocusListener(vh, adapter, entryId, entry, 2));
        binding.inputPeriod.setOnFocusChangeListener(
            new BeeperFocusListener(vh, adapter, entryId, entry, 3));

        // ── End-icon buttons ───────────────────────────────────────────────────
        binding.inputPeriodLayout.setEndIconOnClickListener(
            new FieldClearListener(vh, 0));
        // FieldClearListener numbers the fields differently from the focus listeners: period 0,
        // times 1, frequency 2, duration 3, offset 4, after 5, gain 6. The same number means a
        // different field in each listener, so edit the two sets separately.
        binding.inputTimesLayout.setEndIconOnClickListener(
            new FieldClearListener(vh, 1));
        binding.inputFrequencyLayout.setEndIconOnClickListener(
            new FieldClearListener(vh, 2));
        binding.inputDurationLayout.setEndIconOnClickListener(
            new FieldClearListener(vh, 3));
        binding.inputOffsetLayout.setEndIconOnClickListener(
            new FieldClearListener(vh, 4));
        binding.inputAfterLayout.setEndIconOnClickListener(
            new FieldClearListener(vh, 5));
        binding.inputGainLayout.setEndIconOnClickListener(
            new FieldClearListener(vh, 6));

        // ── Delete button with tap-again-to-confirm ────────────────────────────
        // An entry waiting for confirmation shows the confirm label.
        boolean isPending = adapter.pendingDeletes.contains(entryId);
        // A second tap on the button finds the id in pendingDeletes on the next bind and gets the
        // confirm label instead of the normal delete label.
        String deleteLabel = isPending
            ? ctx.getString(R.string.beeper_confirm_delete)
            : ctx.getString(R.string.beeper_delete);
        binding.btnDelete.setText(deleteLabel);

        // Red is used only if the theme cannot resolve colorErrorContainer.
        int colorErrorContainer = MaterialColors.getColor(ctx, R.attr.colorErrorContainer, Color.RED);
        // Both branches resolve the same attribute with the same fallback, so the background is
        // the same whether or not a delete is pending; only the label and the text color show the
        // state.
        binding.btnDelete.setBackgroundColor(!isPending
            ? MaterialColors.getColor(ctx, R.attr.colorErrorContainer, colorErrorContainer)
            : colorErrorContainer);
        // A pending row always gets white text. Only a row that is not pending resolves
        // colorOnErrorContainer from the theme.
        binding.btnDelete.setTextColor(!isPending
            ? MaterialColors.getColor(ctx, R.attr.colorOnErrorContainer, Color.WHITE)
            : Color.WHITE);
        // The listener receives isPending as it was at this bind, and reads the row's position
        // at click time, as rows move without being bound again.
        binding.btnDelete.setOnClickListener(
            new DeleteClickListener(isPending, adapter, entryId, vh));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the card to the list itself; attaching
        // it here as well would give it two parents.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.beeper_item, parent, false);
        // Each required child view is looked up in turn; the ID of the first missing one is reported.
        int missingId = R.id.btn_delete;
        // missingId always names the view about to be looked up, so when a lookup returns null the
        // search stops and the code below reports that view.
        Button btnDelete = (Button) ViewBindings.findChildViewById(view, R.id.btn_delete);
        if (btnDelete != null) {
            // guideline_center, label_waveform and waveform_container are only checked for
            // presence; none of them is passed to the binding.
            missingId = R.id.guideline_center;
            if (ViewBindings.findChildViewById(view, R.id.guideline_center) != null) {
                missingId = R.id.input_after;
                TextInputEditText inputAfter = (TextInputEditText) ViewBindings.findChildViewById(view, R.id.input_after);
                if (inputAfter != null) {
                    missingId = R.id.input_after_layout;
                    TextInputLayout inputAfterLayout = (TextInputLayout) ViewBindings.findChildViewById(view, R.id.input_after_layout);
                    if (inputAfterLayout != null) {
                        missingId = R.id.input_duration;
                        TextInputEditText inputDuration = (TextInputEditText) ViewBindings.findChildViewById(view, R.id.input_duration);
                        if (inputDuration != null) {
                            missingId = R.id.input_duration_layout;
                            TextInputLayout inputDurationLayout = (TextInputLayout) ViewBindings.findChildViewById(view,
                                    R.id.input_duration_layout);
                            if (inputDurationLayout != null) {
                                missingId = R.id.input_frequency;
                                TextInputEditText inputFrequency = (TextInputEditText) ViewBindings.findChildViewById(view,
                                        R.id.input_frequency);
                                if (inputFrequency != null) {
                                    missingId = R.id.input_frequency_layout;
                                    TextInputLayout inputFrequencyLayout = (TextInputLayout) ViewBindings.findChildViewById(view,
                                            R.id.input_frequency_layout);
                                    if (inputFrequencyLayout != null) {
                                        missingId = R.id.input_gain;
                                        TextInputEditText inputGain = (TextInputEditText) ViewBindings.findChildViewById(view,
                                                R.id.input_gain);
                                        if (inputGain != null) {
                                            missingId = R.id.input_gain_layout;
                                            TextInputLayout inputGainLayout = (TextInputLayout) ViewBindings.findChildViewById(view,
                                                    R.id.input_gain_layout);
                                            if (inputGainLayout != null) {
                                                missingId = R.id.input_offset;
                                                TextInputEditText inputOffset = (TextInputEditText) ViewBindings.findChildViewById(view,
                                                        R.id.input_offset);
                                                if (inputOffset != null) {
                                                    missingId = R.id.input_offset_layout;
                                                    TextInputLayout inputOffsetLayout = (TextInputLayout) ViewBindings.findChildViewById(view,
                                                            R.id.input_offset_layout);
                                                    if (inputOffsetLayout != null) {
                                                        missingId = R.id.input_period;
                                                        TextInputEditText inputPeriod = (TextInputEditText) ViewBindings.findChildViewById(view,
                                                                R.id.input_period);
                                                        if (inputPeriod != null) {
                                                            missingId = R.id.input_period_layout;
                                                            TextInputLayout inputPeriodLayout = (TextInputLayout) ViewBindings.findChildViewById(view,
                                                                    R.id.input_period_layout);
                                                            if (inputPeriodLayout != null) {
                                                                missingId = R.id.input_times;
                                                                TextInputEditText inputTimes = (TextInputEditText) ViewBindings.findChildViewById(view,
                                                                        R.id.input_times);
                                                                if (inputTimes != null) {
                                                                    missingId = R.id.input_times_layout;
                                                                    TextInputLayout inputTimesLayout = (TextInputLayout) ViewBindings.findChildViewById(view,
                                                                            R.id.input_times_layout);
                                                                    if (inputTimesLayout != null) {
                                                                        missingId = R.id.label_waveform;
                                                                        if (ViewBindings.findChildViewById(view, R.id.label_waveform) != null) {
                                                                            missingId = R.id.spinner_waveform;
                                                                            Spinner spinnerWaveform = (Spinner) ViewBindings.findChildViewById(view,
                                                                                    R.id.spinner_waveform);
                                                                            if (spinnerWaveform != null) {
                                                                                missingId = R.id.switch_enabled;
                                                                                SwitchMaterial switchEnabled = (SwitchMaterial) ViewBindings.findChildViewById(view,
                                                                                        R.id.switch_enabled);
                                                                                if (switchEnabled != null) {
                                                                                    missingId = R.id.waveform_container;
                                                                                    if (ViewBindings.findChildViewById(view, R.id.waveform_container) != null) {
                                                                                        // The inflated root is cast to CardView, so the
                                                                                        // layout's root element must be a CardView or this
                                                                                        // throws ClassCastException.
                                                                                        BeeperItemBinding binding = new BeeperItemBinding(
                                                                                                (CardView) view, btnDelete,
                                                                                                inputAfter, inputAfterLayout,
                                                                                                inputDuration, inputDurationLayout,
                                                                                                inputFrequency, inputFrequencyLayout,
                                                                                                inputGain, inputGainLayout,
                                                                                                inputOffset, inputOffsetLayout,
                                                                                                inputPeriod, inputPeriodLayout,
                                                                                                inputTimes, inputTimesLayout,
                                                                                                spinnerWaveform, switchEnabled);
                                                                                        // The holder keeps this adapter, which
                                                                                        // onBindViewHolder reads back as vh.adapter to reach
                                                                                        // pendingDeletes and hand to the listeners.
                                                                                        return new BeeperViewHolder(this, binding);
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. For example, if input_gain is absent,
        // missingId is R.id.input_gain and the message ends with its full resource name, package,
        // type and entry name.
        String resourceName = view.getResources().getResourceName(missingId);
        // The exception is thrown while the card is being created, so a layout that lacks a
        // required view fails at once, not later during binding.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    // The first list is shown at once; later lists are diffed against the
    // current one on the background executor.
    // Passing the same list object again does nothing, so a list changed in place and
    // resubmitted is not diffed. An update needs a new list object.
    public final void submitList(List list) {
        // Passing null clears the list. Until a diff finishes, getItemCount() and
        // onBindViewHolder() still read the previous list, so callers cannot expect rows to change
        // before this call returns.
        this.differ.submitList(list);
    }
}
