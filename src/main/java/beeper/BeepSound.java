package beeper;

import java.util.Objects;

// One beep within a tick: frequency, duration, attenuation, and waveform shape.
// Equality uses structural comparison of all four fields.
public final class BeepSound {

    // Beep frequency in Hz. Used as the 1st parameter when synthesizing
    // the sound via BeepScheduler.synthesizeWave().
    public final int frequencyHz;

    // Beep duration in milliseconds. Used as the 2nd parameter when synthesizing
    // the sound via BeepScheduler.synthesizeWave().
    public final int durationMs;

    // Beep amplitude attenuation in dB. Used as the 3rd parameter when synthesizing
    // the sound via BeepScheduler.synthesizeWave().
    public final int attenuationDb;

    // Beep waveform shape (one of "sine", "square", "triangle", "sawtooth").
    // Used as the 4th parameter when synthesizing the sound
    // via BeepScheduler.synthesizeWave().
    public final String waveform;

    public BeepSound(int frequencyHz, int durationMs, int attenuationDb, String waveform) {
        this.frequencyHz = frequencyHz;
        this.durationMs = durationMs;
        this.attenuationDb = attenuationDb;
        this.waveform = waveform;
    }

    /**
     * equals and hashCode use the same four fields. A field added to one must go into the other as
     * well, or equal sounds could hash differently.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof BeepSound)) return false;
        BeepSound o = (BeepSound) other;
        if (this.frequencyHz != o.frequencyHz) return false;
        if (this.durationMs   != o.durationMs)   return false;
        if (this.attenuationDb != o.attenuationDb) return false;
        if (!Objects.equals(this.waveform, o.waveform)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Polynomial hash: combine the 4 fields using 31 as multiplier
        int h = Integer.hashCode(frequencyHz);
        // Example: frequency 1000 and duration 500 give 1000 * 31 + 500 = 31500 before the last
        // two steps.
        h = h * 31 + Integer.hashCode(durationMs);
        h = h * 31 + Integer.hashCode(attenuationDb);
        h = h * 31 + waveform.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "BeepSound(frequencyHz=" + frequencyHz + ", durationMs=" + durationMs + ", attenuationDb=" + attenuationDb + ", waveform=" + waveform + ")";
    }
}
