/*
 * Drives BeeperListActivity under Robolectric: it taps the add button, the switches, the clear
 * icons, the spinner and the delete buttons in the rows. Each action is checked against both the
 * bound row views and the entries read back from the default shared preferences under "beepers".
 * The adapter's list diffing finishes asynchronously, so every action is followed by settle before
 * any assertion is made.
 */
package welnovio.tranquilstopwatch;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.widget.Spinner;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import beeper.BeeperViewHolder;

import java.util.List;
import java.util.function.BooleanSupplier;

import model.Beeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BeeperListActivityTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private ActivityController<BeeperListActivity> controller;

    private RecyclerView list;

    private void start() {
        // setup takes the activity through create, start, resume and visible, so the list exists
        // and can lay out its rows.
        controller = Robolectric.buildActivity(BeeperListActivity.class).setup();
        list = controller.get().findViewById(R.id.beeper_list);
        settle();
    }

    // The adapter diffs on a background thread and hands the result to the main looper.
    private void settle() {
        // The list is settled when the differ's current list equals the activity's entries and no
        // layout is pending, which means the rows are bound to the latest data.
        BooleanSupplier done = () -> controller.get().adapter.differ.getCurrentList()
                .equals(controller.get().beepers) && !list.isLayoutRequested();
        // Tries at most 500 rounds of idling and a 2 ms sleep; the sleep gives the background diff
        // time to post its result.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One final idle picks up a result posted after the last check. The assertion fails the
        // test if the list never settled.
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    private BeeperViewHolder row(int position) {
        // Returns null for a position that is not laid out, so callers settle before reading a
        // row.
        return (BeeperViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private List<Beeper> stored() {
        return Beeper.readAll(prefs, "beepers");
    }

    private BeeperViewHolder addOne() {
        start();
        controller.get().findViewById(R.id.add_beeper).performClick();
        settle();
        // A newly added entry is read back at position 0.
        return row(0);
    }

    @Test
    public void addsAnEnabledEntryWithEmptyFields() {
        BeeperViewHolder row = addOne();
        Beeper added = stored().get(0);
        assertTrue(added.enabled);
        // Concatenation turns a null field into the text "null", so this check shows that every
        // field is an empty string and not null.
        assertEquals("", added.frequency + added.duration + added.gain + added.offset
                + added.after + added.times + added.period + added.waveform);
        assertTrue(row.binding.switchEnabled.isChecked());
        // An empty waveform shows the spinner's first item.
        assertEquals(0, row.binding.spinnerWaveform.getSelectedItemPosition());

        controller.get().findViewById(R.id.add_beeper).performClick();
        settle();
        assertEquals(2, list.getAdapter().getItemCount());
        // Two adds must get distinct ids.
        assertNotEquals(stored().get(0).id, stored().get(1).id);
    }

    @Test
    public void theSwitchTurnsTheEntryOff() {
        // One tap on the switch both stores the entry as disabled and relabels the switch "Off".
        addOne().binding.switchEnabled.performClick();
        settle();
        assertFalse(stored().get(0).enabled);
        assertFalse(row(0).binding.switchEnabled.isChecked());
        assertEquals("Off", row(0).binding.switchEnabled.getText().toString());
    }

    @Test
    public void eachFieldIsStoredWhenItLosesFocus() {
        BeeperViewHolder row = addOne();
        String[] values = {"440", "250", "-12", "5", "10", "3", "30"};
        com.google.android.material.textfield.TextInputEditText[] fields = {
                row.binding.inputFrequency, row.binding.inputDuration, row.binding.inputGain,
                row.binding.inputOffset, row.binding.inputAfter, row.binding.inputTimes,
                row.binding.inputPeriod};
        for (int i = 0; i < fields.length; i++) {
            // Each field is focused, edited and then unfocused, because, as this test shows, a
            // value is stored when its field loses focus.
            fields[i].requestFocus();
            fields[i].setText(values[i]);
            fields[i].clearFocus();
            settle();
        }
        Beeper b = stored().get(0);
        // The values array follows the same order as the fields array and the fields read back
        // here.
        assertArrayEquals(values, new String[]{b.frequency, b.duration, b.gain, b.offset, b.after,
                b.times, b.period});
    }

    @Test
    public void theEndIconClearsItsFieldWhichIsStoredOnLeaving() {
        BeeperViewHolder row = addOne();
        row.binding.inputPeriod.requestFocus();
        row.binding.inputPeriod.setText("30");
        row.binding.inputPeriod.clearFocus();
        settle();
        assertTrue(row(0).binding.inputPeriodLayout.isEndIconVisible());

        // The end icon clears the text and hides itself, but the stored value only changes when
        // the field loses focus.
        row(0).binding.inputPeriodLayout.findViewById(
                com.google.android.material.R.id.text_input_end_icon).performClick();
        assertEquals("", row(0).binding.inputPeriod.getText().toString());
        assertFalse(row(0).binding.inputPeriodLayout.isEndIconVisible());
        row(0).binding.inputPeriod.clearFocus();
        settle();
        assertEquals("", stored().get(0).period);
    }

    @Test
    public void theSpinnerStoresTheWaveform() {
        Spinner spinner = addOne().binding.spinnerWaveform;
        // Spinner position 2 stores the waveform "triangle".
        spinner.setSelection(2);
        settle();
        assertEquals("triangle", stored().get(0).waveform);
    }

    @Test
    public void deleteAsksForASecondTap() {
        // The first tap only changes the button's label; the entry stays stored.
        addOne().binding.btnDelete.performClick();
        settle();
        assertEquals("Tap again to delete", row(0).binding.btnDelete.getText().toString());
        assertEquals(1, stored().size());

        row(0).binding.btnDelete.performClick();
        settle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void aRowMovedUpByADeleteAsksForItsOwnSecondTap() {
        addOne();
        controller.get().findViewById(R.id.add_beeper).performClick();
        settle();
        // The first row is deleted with two taps, which moves the second entry up to row 0. That
        // row's first tap must again only ask for confirmation, so the pending state does not pass
        // to it.
        row(0).binding.btnDelete.performClick();
        settle();
        row(0).binding.btnDelete.performClick();
        settle();

        row(0).binding.btnDelete.performClick();
        settle();
        assertEquals("Tap again to delete", row(0).binding.btnDelete.getText().toString());
        row(0).binding.btnDelete.performClick();
        settle();
        assertTrue(stored().isEmpty());
    }

    @Test
    public void scrollingRebindsRowsWithoutChangingEntries() {
        List<Beeper> entries = new java.util.ArrayList<>();
        // Nine entries with ids 1 to 9; only i = 0, 3 and 6 are enabled, so the entry at position
        // 8 is off.
        for (int i = 0; i < 9; i++) {
            entries.add(new Beeper(i + 1, i % 3 == 0));
        }
        Beeper.writeAll(prefs, "beepers", entries);
        start();
        for (int i = 1; i < 9; i++) {
            // Scrolling recycles the row views and binds them to other entries. The stored list
            // must stay unchanged, with no value written by a rebind.
            list.scrollToPosition(i);
            settle();
        }
        assertEquals(entries, stored());
        assertFalse(row(8).binding.switchEnabled.isChecked());
    }

    @Test
    public void entriesSurviveARestart() {
        BeeperViewHolder row = addOne();
        row.binding.inputFrequency.requestFocus();
        // Text that is not a number is still stored as typed and comes back after the restart.
        row.binding.inputFrequency.setText("abc");
        row.binding.inputFrequency.clearFocus();
        settle();
        // The activity is torn down fully before start builds a new one that reads the stored
        // entries afresh.
        controller.pause().stop().destroy();

        start();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("abc", row(0).binding.inputFrequency.getText().toString());
    }
}
