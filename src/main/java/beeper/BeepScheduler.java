package beeper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import model.Beeper;

// ── BEEP SCHEDULER (timer loop) ──
// Reads all enabled beeper entries, calculates the next fire time across all
// of them and collects every beep that fires at that time.
public final class BeepScheduler {
    public final Context context;
    /**
     * While clock is null, scheduleNext does nothing; cancel() sets it back to null.
     */
    public Function0 clock;
    public TickTask tickTask;
    public Long nextFireTime;
    public List pendingBeeps;
    public BeepCallback callback;
    // The user's beeper configuration entries.
    public final ArrayList beeps;
    public final ExecutorService executor;
    public final Handler handler;
    public final LinkedHashMap soundCache;

    public BeepScheduler(Context context) {
        this.context = context;
        this.beeps = new ArrayList();
        this.executor = Executors.newCachedThreadPool();
        this.handler = new Handler(Looper.getMainLooper());
        this.soundCache = new LinkedHashMap();
    }

    public static short[] synthesizeWave(int frequencyHz, int durationMs, int attenuationDb, String waveform) {
        // 22050 Hz sample rate, durationMs in milliseconds
        int numSamples = (22050 * durationMs) / 1000;
        // Example: 500 ms gives 22050 * 500 / 1000 = 11025 samples. scheduleNext caps durations at
        // 999 ms, which keeps 22050 * durationMs far from int overflow.
        short[] pcm = new short[numSamples];
        // The fade is at most half the samples, so fade-in and fade-out never overlap; 5 samples
        // give a fade of 2.
        int fadeSamples = numSamples <= 1 ? 0 : Math.min(154 /* ~7ms @ 22050 Hz */, numSamples / 2);

        // Frequency-dependent loudness correction in dB.
        double freqKhz = (double) frequencyHz / 1000.0;
        // At 1000 Hz this is about 3.64 - 0.27 + 0.001 = 3.37 dB, which the clamp below lowers to
        // 3. frequencyHz must be above 0, because at 0 the power term is infinite.
        double iso226CorrectionDb = 3.64 * Math.pow(freqKhz, -0.8)
                - 6.5 * Math.exp(-0.6 * Math.pow(freqKhz - 3.3, 2.0))
                + 0.001 * Math.pow(freqKhz, 4.0);

        // The correction is clamped to -6..+3 dB.
        double compensationDb = iso226CorrectionDb;
        if (compensationDb < -6.0) compensationDb = -6.0;
        if (compensationDb > 3.0) compensationDb = 3.0;

        // user attenuation + correction for this frequency
        double totalDb = attenuationDb + compensationDb;
        double gain = Math.pow(10, totalDb / 20.0);
        // The correction can push totalDb above 0. Attenuation 0 at 1000 Hz gives 3 dB, a gain of
        // about 1.41 and about 46284 before the clamp to 32767. The default of -6 gives -3 dB and
        // about 23197.
        int peakAmplitude = (int) (32767 * gain);
        // Clamp to 0..32767
        peakAmplitude = RangesKt.coerceIn(peakAmplitude, 0, 32767);

        // ── Waveform synthesis ──
        for (int i = 0; i < numSamples; i++) {
            // t is the phase in radians: 2π times i times frequencyHz / 22050.
            double t = 2 * Math.PI * i / (22050.0 / frequencyHz);
            double rawSample;
            switch (waveform) {
                case "square":
                    rawSample = (Math.sin(t) >= 0 ? 1 : -1) * peakAmplitude;
                    break;
                case "triangle":
                    // The triangle starts at -1, reaches +1 at half a cycle and falls back. The
                    // sawtooth rises from -1 toward +1 in each cycle.
                    double fracTri = (t / (2 * Math.PI)) % 1.0;
                    rawSample = peakAmplitude * (fracTri < 0.5 ? (4 * fracTri - 1) : (3 - 4 * fracTri));
                    break;
                case "sawtooth":
                    double fracSaw = (t / (2 * Math.PI)) % 1.0;
                    rawSample = peakAmplitude * (2 * fracSaw - 1);
                    break;
                default: // "sine"
                    rawSample = peakAmplitude * Math.sin(t);
            }

            // Fade envelope: ramp in at the start and out at the end to avoid clicks/pops
            double fade = 1.0;
            if (fadeSamples > 1) {
                if (i < fadeSamples) {
                    fade = (double) i / fadeSamples;                     // fade-in (start)
                } else if (i >= numSamples - fadeSamples) {
                    // The last sample gets a factor of 0, so the beep ends in silence.
                    fade = (double) (numSamples - i - 1) / fadeSamples;  // fade-out (end)
                }
            }
            int fadedValue = (int) (rawSample * fade);
            // Samples are clamped to ±32767, leaving -32768 unused so the range is symmetric.
            pcm[i] = (short) RangesKt.coerceIn(fadedValue, -32767, 32767);
        }
        return pcm;
    }

    // ── Scheduling ────────────────────────────────────────────────────────

    // Finds the earliest upcoming fire time across all enabled entries, stores
    // it with the beeps due at that time and posts the tick task for it.
    // An entry with a start time fires at start + offset + k * period; one
    // without fires at period + offset + k * period. A nonzero "times" limits
    // the number of firings.
    public final void scheduleNext() {
        Function0 clockFn = this.clock;
        // With no clock, any tick already posted is left in place.
        if (clockFn == null) return;

        // Cancel any pending tick task
        if (tickTask != null) {
            // The posted task is removed first, so rescheduling does not queue a second tick.
            handler.removeCallbacks(tickTask);
        }

        long nowMs = ((Number) clockFn.invoke()).longValue();

        // ── Multi-beep scan ──────────────────────────────────────────────
        // For each enabled entry, calculate its next fire time and track the
        // earliest fire time across all entries plus every beep that fires at
        // that earliest time.

        // All beeps whose next fire time is the earliest found so far.
        // Cleared when a strictly earlier time is found.
        ArrayList beepsAtEarliest = new ArrayList();
        // The earliest fire time found across all entries.
        Long earliestTime = null;

        for (Object entryObj : this.beeps) {
            Beeper entry = (Beeper) entryObj;
            if (!entry.enabled) continue;

            // A field read as null falls back to its default: start 0, period 60 s, times 0, 1000
            // Hz, 500 ms, -6 dB and offset 0. Each value is then clamped.
            Long startRaw = StringsKt.toLongOrNull(entry.after);
            long startSec = startRaw != null ? startRaw.longValue() : 0L;
            startSec = RangesKt.coerceIn(startSec, 0L, 86400L);

            // ── Period (repetition interval) ──
            Long periodRaw = StringsKt.toLongOrNull(entry.period);
            long periodSec = periodRaw != null ? periodRaw.longValue() : 60L;
            periodSec = RangesKt.coerceIn(periodSec, 1L, 86400L);

            // ── Maximum repeat count ──
            Integer timesRaw = StringsKt.toIntOrNull(entry.times);
            int timesVal = timesRaw != null ? timesRaw.intValue() : 0;
            int timesMax;
            if (timesVal == 0) {
                timesMax = Integer.MAX_VALUE;
            } else {
                // A nonzero count is clamped to 0..1000, so a negative count becomes 0 and the
                // entry never fires.
                timesMax = RangesKt.coerceIn(timesVal, 0, 1000);
            }

            // ── Beep settings ──
            Integer freqRaw = StringsKt.toIntOrNull(entry.frequency);
            int freq = freqRaw != null ? freqRaw.intValue() : 1000;
            freq = RangesKt.coerceIn(freq, 10, 9999);       // 10..9999 Hz

            Integer durRaw = StringsKt.toIntOrNull(entry.duration);
            int dur = durRaw != null ? durRaw.intValue() : 500;
            dur = RangesKt.coerceIn(dur, 30, 999);          // 30..999 ms

            Integer gainRaw = StringsKt.toIntOrNull(entry.gain);
            int gain = gainRaw != null ? gainRaw.intValue() : -6;
            gain = RangesKt.coerceIn(gain, -100, 0);         // -100..0 dB

            List allowedWaveforms = CollectionsKt.listOf(new String[]{"sine", "square", "triangle", "sawtooth"});
            String wf = entry.waveform;
            if (!allowedWaveforms.contains(wf)) wf = "sine";

            // ── Fire offset within each period ──
            Long offsetRaw = StringsKt.toLongOrNull(entry.offset);
            long offsetSec = offsetRaw != null ? offsetRaw.longValue() : 0L;
            offsetSec = RangesKt.coerceIn(offsetSec, 0L, 3600L);   // 0..3600 s (1 hour)

            // ── Compute how many firings have already occurred ──
            long nowSec = nowMs / 1000;

            // Start time + offset determines the reference start for scanning
            long refStart = startSec + offsetSec;
            // Without a start time, the first firing is one period (plus offset) in
            long periodStart = periodSec + offsetSec;

            long periodsElapsed = 0;
            // A start of 0 is treated as no start. Example with no start, period 60 and offset 5
            // at 130 s: the firings at 65 and 125 have passed, periodsElapsed = (130 - 65) / 60 +
            // 1 = 2, and the next fire is at 185 s.
            if (startSec == 0) {
                if (nowSec >= periodStart) {
                    periodsElapsed = (nowSec - periodStart) / periodSec + 1;
                }
            } else {
                if (nowSec >= refStart) {
                    periodsElapsed = (nowSec - refStart) / periodSec + 1;
                }
            }

            // Already reached the repeat limit → this entry is exhausted
            if (periodsElapsed >= timesMax) continue;

            // Next fire time in seconds
            long nextFireSec;
            if (startSec == 0) {
                nextFireSec = periodStart + periodsElapsed * periodSec;
            } else {
                nextFireSec = refStart + (periodsElapsed) * periodSec;
            }
            long nextFireMs = nextFireSec * 1000;

            if (nextFireMs >= nowMs) {
                if (earliestTime == null || nextFireMs < earliestTime) {
                    // Strictly earlier → reset the list and add a new BeepSound.
                    earliestTime = nextFireMs;
                    beepsAtEarliest.clear();
                    // Entries that fire at the same millisecond each add their own BeepSound,
                    // duplicates included.
                    beepsAtEarliest.add(new BeepSound(freq, dur, gain, wf));
                } else if (nextFireMs == earliestTime) {
                    // Same time → add a new BeepSound.
                    beepsAtEarliest.add(new BeepSound(freq, dur, gain, wf));
                }
                // Later times are ignored
            }
        }
        // ── End of multi-beep scan ───────────────────────────────────────

        // Nothing upcoming: clear the stored schedule and stop.
        Pair schedule = earliestTime != null ? new Pair(earliestTime, beepsAtEarliest) : null;
        if (schedule == null) {
            this.nextFireTime = null;
            this.pendingBeeps = null;
            return;
        }

        Long nextFireMs = (Long) schedule.getFirst();
        this.nextFireTime = nextFireMs;
        this.pendingBeeps = (List) schedule.getSecond();
        long delayMs = (nextFireMs - nowMs);
        if (delayMs < 0) delayMs = 0;

        // Schedule the next tick
        handler.postDelayed(tickTask, delayMs);
    }

    // Cancel any scheduled tick task and clear the clock and the stored schedule.
    public final void cancel() {
        if (tickTask != null) {
            handler.removeCallbacks(tickTask);
        }
        this.nextFireTime = null;
        this.pendingBeeps = null;
        this.clock = null;
    }
}
