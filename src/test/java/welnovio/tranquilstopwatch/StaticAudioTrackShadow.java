/*
 * Replaces the native short-array write so that it stores the real track and the sample count in
 * static fields and reports every sample as written. Each write overwrites the earlier values, and
 * volatile lets a test read the latest ones from another thread.
 */
package welnovio.tranquilstopwatch;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Robolectric's AudioTrack takes no 16-bit samples; this shadow takes them, so a static track
 * becomes ready to play as on a device, and keeps the last track written and its sample count.
 */
@Implements(AudioTrack.class)
public class StaticAudioTrackShadow extends ShadowAudioTrack {

    /**
     * Robolectric injects the AudioTrack instance that this shadow backs.
     */
    @RealObject
    private AudioTrack track;

    static volatile AudioTrack lastTrack;

    static volatile int lastSamples;

    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts,
            int format, boolean isBlocking) {
        lastTrack = track;
        lastSamples = sizeInShorts;
        // The returned count tells the caller that every sample was accepted.
        return sizeInShorts;
    }
}
