/*
 * Tests how BeepScheduler turns Beeper entries into the next fire time and the pending sounds,
 * using a frozen clock. They also check how empty, invalid and out-of-range fields fall back to
 * defaults or are clamped. Further tests cover the shape of the synthesized wave and the toast
 * shown when a BeepPlayer cannot play. Robolectric's main looper is advanced to let the
 * scheduler's tick task fire.
 */
package beeper;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.Beeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BeepSchedulerTest {

    /**
     * Collects every sound the scheduler reports, in the order it reports them, through the
     * callback set in schedule.
     */
    private final List<BeepSound> played = new ArrayList<>();

    /**
     * Builds a scheduler whose clock always returns nowMs and computes its first schedule at once,
     * so that nextFireTime and pendingBeeps can be read straight away.
     */
    private BeepScheduler schedule(long nowMs, Beeper... entries) {
        BeepScheduler scheduler = new BeepScheduler(RuntimeEnvironment.getApplication());
        scheduler.tickTask = new TickTask(1, scheduler);
        scheduler.callback = played::add;
        scheduler.clock = () -> nowMs;
        scheduler.beeps.addAll(Arrays.asList(entries));
        scheduler.scheduleNext();
        return scheduler;
    }

    // after, offset, period, times
    private static Beeper entry(String... fields) {
        Beeper b = new Beeper(1, true);
        b.after = fields[0];
        b.offset = fields[1];
        b.period = fields[2];
        b.times = fields[3];
        return b;
    }

    @Test
    public void withoutStartTheFirstBeepIsOnePeriodAndTheOffsetIn() {
        // With no start time, offset 5 s and period 60 s, the first beep is at 60 + 5 = 65 s. At
        // 130 s, the next time in the series 65, 125, 185 s is 185000.
        assertEquals(Long.valueOf(65000), schedule(0, entry("", "5", "60", "")).nextFireTime);
        assertEquals(Long.valueOf(185000), schedule(130000, entry("0", "5", "60", "")).nextFireTime);
    }

    @Test
    public void withStartTheFirstBeepIsAtStartPlusOffset() {
        assertEquals(Long.valueOf(15000), schedule(0, entry("10", "5", "60", "")).nextFireTime);
        // At 15000 the beep due at exactly that moment is not returned; the next one, 15 + 60 = 75
        // s, is returned instead.
        assertEquals(Long.valueOf(75000), schedule(15000, entry("10", "5", "60", "")).nextFireTime);
    }

    @Test
    public void timesLimitsTheBeeps() {
        // With a start of 10 s and times 2, beeps fall at 10 s and 70 s. At 69999 the 70 s beep is
        // still ahead; at 70000 it counts as passed, so nothing remains and both fields are null.
        assertEquals(Long.valueOf(70000), schedule(69999, entry("10", "", "60", "2")).nextFireTime);
        BeepScheduler done = schedule(70000, entry("10", "", "60", "2"));
        assertNull(done.nextFireTime);
        assertNull(done.pendingBeeps);
        assertNull(schedule(0, entry("10", "", "60", "-1")).nextFireTime);
    }

    @Test
    public void everyEnabledEntryDueFirstBeepsAndTheTickSchedulesTheNext() {
        // Entries are listed in the order later, first, same, off. The disabled 10 s entry would
        // otherwise set the first time to 10000.
        Beeper later = entry("", "", "60", "");
        Beeper first = entry("", "", "30", "");
        first.frequency = "440";
        Beeper same = entry("", "", "30", "");
        Beeper off = entry("", "", "10", "");
        off.enabled = false;
        BeepScheduler scheduler = schedule(0, later, first, same, off);
        assertEquals(Long.valueOf(30000), scheduler.nextFireTime);
        // Both 30 s entries are due at 30000, and their sounds are listed in entry order. Fields
        // left empty take the defaults 1000 Hz, 500 ms, -6 dB and sine.
        assertEquals(Arrays.asList(new BeepSound(440, 500, -6, "sine"),
                new BeepSound(1000, 500, -6, "sine")), scheduler.pendingBeeps);

        // The clock is moved to the fire time so that the tick sees the beeps as due. Idling 30 s
        // runs the tick, which plays both sounds and schedules 60000, where all three enabled
        // entries coincide.
        scheduler.clock = () -> 30000L;
        ShadowLooper.idleMainLooper(30000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(2, played.size());
        assertEquals(Long.valueOf(60000), scheduler.nextFireTime);
        assertEquals(3, scheduler.pendingBeeps.size());

        // After cancel the clock is null and further idling plays nothing more.
        scheduler.cancel();
        assertNull(scheduler.clock);
        ShadowLooper.idleMainLooper(30000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(2, played.size());
    }

    @Test
    public void emptyOrInvalidFieldsTakeTheirDefaultsAndValuesAreClamped() {
        Beeper empty = entry("", "", "", "");
        BeepScheduler defaults = schedule(0, empty);
        assertEquals(Long.valueOf(60000), defaults.nextFireTime);
        assertEquals(new BeepSound(1000, 500, -6, "sine"), defaults.pendingBeeps.get(0));

        // Letters in every field and an unknown waveform give exactly the same sounds as empty
        // fields.
        Beeper letters = entry("x", "x", "x", "x");
        letters.frequency = "abc";
        letters.waveform = "noise";
        assertEquals(defaults.pendingBeeps, schedule(0, letters).pendingBeeps);

        // Each low value is clamped: a period of 0 becomes 1 s, 5 Hz becomes 10, 1 ms becomes 30
        // and -200 dB becomes -100. A known waveform such as square is kept.
        Beeper low = entry("", "", "0", "");
        low.frequency = "5";
        low.duration = "1";
        low.gain = "-200";
        low.waveform = "square";
        BeepScheduler lows = schedule(0, low);
        assertEquals(Long.valueOf(1000), lows.nextFireTime);
        assertEquals(new BeepSound(10, 30, -100, "square"), lows.pendingBeeps.get(0));

        Beeper high = entry("", "99999", "99999999", "");
        high.frequency = "99999";
        high.duration = "5000";
        high.gain = "5";
        BeepScheduler highs = schedule(0, high);
        // The period is clamped to 86400 s and the offset to 3600 s, so the first beep is at
        // (86400 + 3600) s.
        assertEquals(Long.valueOf((86400 + 3600) * 1000L), highs.nextFireTime);
        assertEquals(new BeepSound(9999, 999, 0, "sine"), highs.pendingBeeps.get(0));
    }

    @Test
    public void synthesizedWaveHasTheLengthFadesInAndOutAndIsClamped() {
        // 11025 samples for 500 ms means 22050 samples per second. The ends are zero and sample 10
        // is quieter than sample 1000 because of the fades. A square wave at 0 dB reaches full
        // scale, 32767.
        short[] pcm = BeepScheduler.synthesizeWave(1000, 500, 0, "square");
        assertEquals(11025, pcm.length);
        assertEquals(0, pcm[0]);
        assertEquals(0, pcm[pcm.length - 1]);
        assertTrue(Math.abs(pcm[10]) < Math.abs(pcm[1000]));
        int peak = 0;
        for (short s : pcm) {
            peak = Math.max(peak, Math.abs(s));
        }
        assertEquals(32767, peak);

        // A zero duration yields an empty array.
        assertEquals(0, BeepScheduler.synthesizeWave(1000, 0, -6, "sine").length);
    }

    @Test
    public void aBeepThatCannotPlayShowsAToast() {
        // Robolectric's own AudioTrack takes no 16-bit samples, so play() fails here.
        new BeepPlayer(1000, 100, -6, "sine", new BeepScheduler(RuntimeEnvironment.getApplication()))
                .run();
        // The toast is posted to the main looper, so it only appears after idling. Its text is the
        // failure's message.
        ShadowLooper.idleMainLooper();
        assertEquals("play() called on uninitialized AudioTrack.", ShadowToast.getTextOfLatestToast());
    }
}
