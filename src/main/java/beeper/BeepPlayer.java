package beeper;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import java.util.LinkedHashMap;

import welnovio.tranquilstopwatch.R;

// ── BEEP PLAYER (scheduled audio output) ──
public final class BeepPlayer implements Runnable {

    public final int frequencyHz;

    public final int durationMs;

    public final int attenuationDb;

    public final String waveform;

    // The scheduler, for its context, sound cache and main-thread handler.
    public final BeepScheduler scheduler;

    public BeepPlayer(int frequencyHz, int durationMs, int attenuationDb, String waveform, BeepScheduler scheduler) {
        this.frequencyHz = frequencyHz;
        this.durationMs = durationMs;
        this.attenuationDb = attenuationDb;
        this.waveform = waveform;
        this.scheduler = scheduler;
    }

    /**
     * Plays one beep: it fetches or builds the samples, plays them on a fresh AudioTrack and
     * releases that track later on the main thread. Any failure is shown as a toast.
     */
    @Override
    public final void run() {
        Handler mainHandler = scheduler.handler;
        LinkedHashMap audioCache = scheduler.soundCache;

        AudioTrack audioTrack = null;
        try {
            // Build cache key from the config parameters and retrieve (or synthesize
            // and cache) the 16-bit PCM waveform buffer
            String cacheKey = frequencyHz + "_" + durationMs + "_" + attenuationDb + "_" + waveform;
            // The key holds all four parameters, so two beeps share a cached buffer only when
            // every parameter matches.
            Context ctx = scheduler.context;
            short[] samples = (short[]) audioCache.get(cacheKey);
            if (samples == null) {
                samples = BeepScheduler.synthesizeWave(frequencyHz, durationMs, attenuationDb, waveform);
                audioCache.put(cacheKey, samples);
            }
            // The buffer size comes from numSamples at 2 bytes per 16-bit mono sample; for
            // example, 500 ms at 22050 Hz is 11025 samples, or 22050 bytes. The track's 22050 Hz
            // rate must match the rate in synthesizeWave, or pitch and length shift.
            int numSamples = samples.length;

            // Determine AudioAttributes.USAGE constant based on the
            // "override silent mode" preference
            int audioUsage;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            if (prefs.getBoolean(ctx.getString(R.string.beeper_override_silent_key), ctx.getResources().getBoolean(R.bool.default_beeper_override_silent))) {
                audioUsage = AudioAttributes.USAGE_ALARM; // plays through silent/DND mode
            } else {
                audioUsage = AudioAttributes.USAGE_NOTIFICATION; // respects silent mode
            }

            // Build a new AudioTrack for this beep
            audioTrack = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(audioUsage)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build())
                    .setAudioFormat(new AudioFormat.Builder()
                            .setSampleRate(22050) // Hz — sample rate
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT) // bits per sample — 16-bit signed
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO) // 1 channel
                            .build())
                    .setBufferSizeInBytes(numSamples * 2) // 16-bit = 2 bytes per sample
                    .setTransferMode(AudioTrack.MODE_STATIC) // static mode: write all data at once, then play.
                    .build();

            // Write the synthesized PCM data to the track and start playback
            audioTrack.write(samples, 0, numSamples);
            // Static mode needs the whole buffer written before play().
            audioTrack.play();

            // Release this AudioTrack after its duration plus a 100ms tail.
            final AudioTrack releaseTrack = audioTrack;
            // Release waits until playback has ended: a 500 ms beep is stopped and released 600 ms
            // after play().
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    releaseTrack.stop();
                    releaseTrack.release();
                }
            }, (long) durationMs + 100); // durationMs + 100ms tail
        } catch (Exception e) {
            String errMsg = e.getMessage();
            // Toast has to be shown from the main thread, hence the post. errMsg is whatever
            // message the exception carried.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(scheduler.context, errMsg, Toast.LENGTH_LONG).show();
                }
            });
            // Release whatever was allocated before the exception. release() stops the track
            // itself; a separate stop() would throw on a track that never became ready.
            if (audioTrack != null) {
                audioTrack.release();
            }
        }
    }
}
