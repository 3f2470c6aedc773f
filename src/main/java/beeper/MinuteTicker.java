package beeper;

import android.os.Handler;

import androidx.lifecycle.o0_2;

// ──────────────────────────────────────────────────────────────────────────
// MINUTE TICKER: NOTIFIES ITS OWNER ONCE EVERY MINUTE
// ──────────────────────────────────────────────────────────────────────────

public final class MinuteTicker extends a.v_2 {

    // Notified through a() on each tick
    public final o0_2 owner;

    public MinuteTicker(o0_2 owner) {
        super("Clock");
        this.owner = owner;
    }

    @Override
    public final void b() {
        // Wake 10ms after the next minute boundary so the new minute has
        // already begun when the owner is notified.
        owner.a();
        // The owner is notified before the delay is worked out. Example: at 59.000 s past the
        // minute this waits 1010 ms, and exactly on a boundary it waits the full 60010 ms.
        long msToNextMinute = 60000 + 10 - (System.currentTimeMillis() % 60000);
        a = true;
        Handler handler = (Handler) b;
        a.m_2 task = (a.m_2) c;
        handler.postDelayed(task, msToNextMinute);
    }
}
