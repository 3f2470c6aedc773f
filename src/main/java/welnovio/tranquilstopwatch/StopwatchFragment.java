/*
 * Runs a stopwatch in one large text view: a tap starts or pauses it, and a long press resets it
 * to zero. Elapsed time is kept as the total of earlier runs plus the time since the current run
 * began, measured on the elapsed-realtime clock. While it runs, refresh posts itself on the main
 * handler so that it fires at each whole-second boundary. Each start loads the stored beeper
 * entries into the scheduler and gives it elapsedMs as its clock. The scheduler calls back into
 * onBeep, which hands each sound to the scheduler's executor to be played.
 */
package welnovio.tranquilstopwatch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import beeper.BeepCallback;
import beeper.BeepPlayer;
import beeper.BeepScheduler;
import beeper.BeepSound;
import beeper.TickTask;

import java.util.Locale;

import model.Beeper;

/**
 * Stopwatch pane: a tap starts and pauses it, a long press resets it. While it runs, its
 * BeepScheduler plays the stored beeper entries against the elapsed time.
 */
public final class StopwatchFragment extends Fragment implements BeepCallback {

    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * One Runnable instance is kept in a field because a method reference creates a new object
     * each time it is evaluated, and removeCallbacks can only remove the instance that was posted.
     */
    public final Runnable refreshTask = this::refresh;

    public TextView time;

    public BeepScheduler scheduler;

    public boolean running;

    // Elapsed time of the earlier runs since the last reset
    public long elapsedBefore;

    // SystemClock.elapsedRealtime() when the current run started
    public long startedAt;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the application context, which outlives this fragment, so the scheduler does not
        // hold on to the fragment's activity.
        this.scheduler = new BeepScheduler(this.requireContext().getApplicationContext());
        this.scheduler.tickTask = new TickTask(1, this.scheduler);
        this.scheduler.callback = this;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.time = new TextView(inflater.getContext());
        this.time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 64);
        this.time.setOnClickListener(v -> this.toggle());
        this.time.setOnLongClickListener(v -> {
            this.reset();
            return true;
        });
        return this.time;
    }

    @Override
    public final void onStart() {
        super.onStart();
        this.time.setTypeface(
                ClockFragment.timeTypeface(this.requireContext(), R.string.stopwatch_font_thin_key));
        this.refresh();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Only the on-screen updates stop here; the scheduler is not cancelled, so beeps continue
        // while the pane is hidden. onStart's refresh restarts the updates.
        this.handler.removeCallbacks(this.refreshTask);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.scheduler.cancel();
        // Runs after cancel so that no further BeepPlayer tasks are queued onto an executor that
        // is shutting down.
        this.scheduler.executor.shutdown();
    }

    /**
     * Example: elapsedBefore 65000, a run started at realtime 100000, and now is 103000, so the
     * result is 65000 + 103000 - 100000 = 68000 ms. When paused, the result is simply
     * elapsedBefore.
     */
    public final long elapsedMs() {
        return this.running
                ? this.elapsedBefore + SystemClock.elapsedRealtime() - this.startedAt
                : this.elapsedBefore;
    }

    public final void toggle() {
        if (this.running) {
            // The elapsed time must be read before running is cleared, because elapsedMs only adds
            // the current run while running is true.
            this.elapsedBefore = this.elapsedMs();
            this.running = false;
            this.scheduler.cancel();
        } else {
            this.startedAt = SystemClock.elapsedRealtime();
            this.running = true;
            // The entries are reloaded on every start so that edits made in the beeper list apply
            // from the next start. Clearing the list first stops entries from piling up across
            // runs.
            this.scheduler.beeps.clear();
            this.scheduler.beeps.addAll(Beeper.readAll(
                    PreferenceManager.getDefaultSharedPreferences(this.requireContext()),
                    this.getString(R.string.beepers_key)));
            // The clock is set again on each start because the scheduler's cancel clears it, as
            // the scheduler tests check.
            this.scheduler.clock = () -> this.elapsedMs();
            this.scheduler.scheduleNext();
        }
        this.refresh();
    }

    public final void reset() {
        this.running = false;
        this.elapsedBefore = 0;
        this.scheduler.cancel();
        this.refresh();
    }

    // Shows the elapsed time and, while running, comes back at the next whole second.
    public final void refresh() {
        // Any pending update is removed first, so that repeated calls from toggle, reset and
        // onStart never leave two update loops running.
        this.handler.removeCallbacks(this.refreshTask);
        final long ms = this.elapsedMs();
        final long s = ms / 1000;
        this.time.setText(String.format(Locale.ROOT, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
        if (this.running) {
            // Example: at ms = 65300 the delay is 1000 - 300 = 700, so the next refresh lands at
            // 66000, when the displayed seconds change.
            this.handler.postDelayed(this.refreshTask, 1000 - ms % 1000);
        }
    }

    @Override
    public final void onBeep(BeepSound sound) {
        // Each sound is synthesized and played as a task on the scheduler's executor rather than
        // on the thread that made the callback.
        this.scheduler.executor.execute(new BeepPlayer(sound.frequencyHz, sound.durationMs,
                sound.attenuationDb, sound.waveform, this.scheduler));
    }
}
