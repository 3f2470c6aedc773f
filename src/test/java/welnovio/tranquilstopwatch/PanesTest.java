/*
 * Builds MainActivity with StaticAudioTrackShadow, which records the last AudioTrack and how many
 * samples it was given. The tests check that the clock pane updates each minute only while
 * started, that the stopwatch starts, pauses and resets, and that stored beeps play at their times
 * with the chosen audio usage. They also check the typeface chosen from the font settings.
 * Robolectric's main looper is idled to move the clock forward.
 */
package welnovio.tranquilstopwatch;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioTrack;
import android.os.SystemClock;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import beeper.BeepPlayer;
import beeper.BeepScheduler;

import model.Beeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StaticAudioTrackShadow.class)
public class PanesTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private ActivityController<MainActivity> controller;

    /**
     * Builds a new activity on each call, keeping its controller for later lifecycle steps. The
     * fragment is cast to whatever type the caller assigns.
     */
    private <T> T pane(int id) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return (T) controller.get().getSupportFragmentManager().findFragmentById(id);
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, MILLISECONDS);
    }

    @Test
    public void clockShowsTheTimeAndRefreshesItEachMinuteWhileStarted() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String before = format.format(new Date());
        ClockFragment clock = pane(R.id.fragment_clock);
        String text = clock.time.getText().toString();
        // Either minute is accepted, in case a minute boundary passes between taking the expected
        // time and reading the view.
        assertTrue(text, text.equals(before) || text.equals(format.format(new Date())));

        clock.time.setText("");
        // 60010 ms spans a whole minute plus a margin, so at least one minute update must have
        // replaced the blanked text.
        idle(60010);
        assertTrue(clock.time.getText().toString().matches("\\d\\d:\\d\\d"));

        controller.pause().stop();
        clock.time.setText("");
        idle(60010);
        // After stop, no update runs, so the blank text stays.
        assertEquals("", clock.time.getText().toString());
    }

    @Test
    public void stopwatchStartsPausesAndResets() {
        StopwatchFragment stopwatch = pane(R.id.fragment_stopwatch);
        assertEquals("0:00:00", stopwatch.time.getText().toString());
        stopwatch.time.performClick();
        idle(65000);
        // Idling the looper also advances elapsedRealtime, so 65000 ms of idling reads as 1 minute
        // 5 seconds.
        assertEquals("0:01:05", stopwatch.time.getText().toString());
        stopwatch.time.performClick();
        idle(5000);
        // While paused, idling leaves the displayed time unchanged.
        assertEquals("0:01:05", stopwatch.time.getText().toString());
        stopwatch.time.performLongClick();
        assertEquals("0:00:00", stopwatch.time.getText().toString());
    }

    // The beep is played on the scheduler's executor; the track is written before play().
    private static AudioTrack awaitTrack() throws InterruptedException {
        // Polls for up to 1000 rounds of 5 ms, until a track exists and reports that it is
        // playing.
        for (int i = 0; i < 1000 && (StaticAudioTrackShadow.lastTrack == null
                || StaticAudioTrackShadow.lastTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING); i++) {
            Thread.sleep(5);
        }
        return StaticAudioTrackShadow.lastTrack;
    }

    @Test
    public void runningStopwatchPlaysTheStoredBeepsAtTheirTimes() throws Exception {
        // The shadow's fields are static, so stale values from an earlier test are cleared first.
        StaticAudioTrackShadow.lastTrack = null;
        Beeper beeper = new Beeper(1, true);
        // A period of 2 s with no offset puts the first beep at 2000 ms. 100 ms of sound at 22050
        // samples per second gives the 2205 samples checked below.
        beeper.period = "2";
        beeper.duration = "100";
        Beeper.writeAll(prefs, "beepers", Collections.singletonList(beeper));
        StopwatchFragment stopwatch = pane(R.id.fragment_stopwatch);
        stopwatch.time.performClick();
        assertEquals(Long.valueOf(2000), stopwatch.scheduler.nextFireTime);

        // Idles to 1 ms before the beep, measured from the run's start. The sleep gives the
        // executor time to show that nothing has played yet.
        idle(stopwatch.startedAt + 1999 - SystemClock.elapsedRealtime());
        Thread.sleep(100);
        assertNull(StaticAudioTrackShadow.lastTrack);
        idle(1);
        AudioTrack track = awaitTrack();
        assertNotNull(track);
        assertEquals(2205, StaticAudioTrackShadow.lastSamples);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
        // Without the silent-mode override, the sound uses notification usage.
        assertEquals(AudioAttributes.USAGE_NOTIFICATION, track.getAudioAttributes().getUsage());
        assertEquals(Long.valueOf(4000), stopwatch.scheduler.nextFireTime);

        stopwatch.time.performClick();
        // Pausing cancels the scheduler, which clears the next fire time.
        assertNull(stopwatch.scheduler.nextFireTime);
    }

    @Test
    public void beepsOverrideSilentModeWhenSetSo() {
        prefs.edit().putBoolean("beeper_override_silent", true).commit();
        // run() is called directly on the test thread, so the track exists as soon as it returns.
        new BeepPlayer(1000, 100, -6, "sine", new BeepScheduler(RuntimeEnvironment.getApplication()))
                .run();
        assertEquals(AudioAttributes.USAGE_ALARM,
                StaticAudioTrackShadow.lastTrack.getAudioAttributes().getUsage());
    }

    @Test
    public void panesDrawInTheImportedFontElseThinOrNormal() throws Exception {
        // The thin setting applies only to the stopwatch; the clock keeps the default typeface.
        prefs.edit().putBoolean("stopwatch_font_thin", true).commit();
        ClockFragment clock = pane(R.id.fragment_clock);
        StopwatchFragment stopwatch = (StopwatchFragment) controller.get()
                .getSupportFragmentManager().findFragmentById(R.id.fragment_stopwatch);
        assertEquals(Typeface.DEFAULT, clock.time.getTypeface());
        assertEquals(Typeface.create("sans-serif-thin", Typeface.NORMAL),
                stopwatch.time.getTypeface());

        File font = File.createTempFile("font", ".ttf");
        prefs.edit().putString("time_font_path", font.getPath()).commit();
        // Stopping and starting again re-runs onStart, which reads the font path. The imported
        // font then takes the place of both the default and the thin typeface.
        controller.pause().stop().start();
        Typeface custom = Typeface.createFromFile(font);
        assertEquals(custom, clock.time.getTypeface());
        assertEquals(custom, stopwatch.time.getTypeface());
    }
}
