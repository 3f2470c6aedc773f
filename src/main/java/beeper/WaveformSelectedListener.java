/*
 * Stores a row's waveform choice. The spinner position indexes waveformValues, and the value found
 * there replaces the waveform in a copy of the entry, which goes to the host.
 */
package beeper;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import model.Beeper;

// The row's spinner stores the waveform picked.
public final class WaveformSelectedListener implements AdapterView.OnItemSelectedListener {
    public final BeeperAdapter adapter;
    public final long entryId;
    public final Beeper entry;
    public final List waveformValues;

    public WaveformSelectedListener(BeeperAdapter adapter, long entryId, Beeper entry,
            List waveformValues) {
        this.adapter = adapter;
        this.entryId = entryId;
        this.entry = entry;
        this.waveformValues = waveformValues;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The selection made at bind time (index 0 for a waveform not in the list) is no change.
        int bound = Math.max(0, waveformValues.indexOf(entry.waveform));
        if (position == bound) {
            return;
        }
        Beeper updated = entry.copy();
        // The cast is needed because the list is raw.
        updated.waveform = (String) waveformValues.get(position);
        adapter.host.updateBeeper(updated);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
