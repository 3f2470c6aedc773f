/*
 * A MinuteTicker uses this single callback to notify its owner.
 */
package beeper;

// The owner of a MinuteTicker, told when a new minute has begun.
public interface MinuteListener {
    void onMinute();
}
