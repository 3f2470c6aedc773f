/*
 * Lets one Runnable type be posted to a Handler for either kind of owner. target is cast according
 * to kind, so a mismatched pair fails with ClassCastException when it runs.
 */
package beeper;

import java.util.List;

// ──────────────────────────────────────────────────────────────────────────
// TICK TASK: ONE TICK OF A TICKER (kind 0) OR OF A BEEP SCHEDULER (kind 1)
// ──────────────────────────────────────────────────────────────────────────

public final class TickTask implements Runnable {
    public final int kind;
    public final Object target;

    public TickTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            ((Ticker) target).tick();
            return;
        }
        // The scheduler's tick: every beep due now goes to the callback, then the next fire time
        // is scheduled.
        BeepScheduler scheduler = (BeepScheduler) target;
        // A null list means nothing is due, and scheduleNext still runs so the cycle goes on.
        List due = scheduler.pendingBeeps;
        if (due != null) {
            for (Object sound : due) {
                scheduler.callback.onBeep((BeepSound) sound);
            }
        }
        scheduler.scheduleNext();
    }
}
