/*
 * A scheduler uses this interface to hand out due sounds, one call per sound.
 */
package beeper;

// Told by the scheduler's tick of each beep that is due now.
public interface BeepCallback {
    void onBeep(BeepSound sound);
}
