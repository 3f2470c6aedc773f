package beeper;

// ──────────────────────────────────────────────────────────────────────────
// MINUTE TICKER: NOTIFIES ITS OWNER ONCE EVERY MINUTE
// ──────────────────────────────────────────────────────────────────────────

public final class MinuteTicker extends Ticker {

    // Notified through onMinute() on each tick
    public final MinuteListener owner;

    public MinuteTicker(MinuteListener owner) {
        super("Clock");
        this.owner = owner;
    }

    @Override
    public final void tick() {
        // Wake 10ms after the next minute boundary so the new minute has
        // already begun when the owner is notified.
        owner.onMinute();
        // The owner is notified before the delay is worked out. Example: at 59.000 s past the
        // minute this waits 1010 ms, and exactly on a boundary it waits the full 60010 ms.
        long msToNextMinute = 60000 + 10 - (System.currentTimeMillis() % 60000);
        running = true;
        handler.postDelayed(task, msToNextMinute);
    }
}
