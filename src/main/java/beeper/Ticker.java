/*
 * Base class for repeating work on the main thread. Subclasses implement tick, and the shared
 * TickTask is what they post to the handler for the next tick.
 */
package beeper;

import android.os.Handler;
import android.os.Looper;

// ──────────────────────────────────────────────────────────────────────────
// TICKER: RUNS tick() ON THE MAIN THREAD FROM start() UNTIL stop()
// ──────────────────────────────────────────────────────────────────────────

// tick() does its work and posts task again while the ticker runs.
public abstract class Ticker {

    public final String name;

    // True from start() until stop()
    public boolean running;

    // Main-thread handler, so tick() may touch views
    public final Handler handler = new Handler(Looper.getMainLooper());

    // Calls tick() when it runs
    public final TickTask task = new TickTask(0, this);

    public Ticker(String name) {
        this.name = name;
    }

    public abstract void tick();

    // Ticks at once, so the owner is up to date as soon as it starts.
    public final void start() {
        // A second start while running does nothing, so tick is not run a second time here.
        if (!running) {
            running = true;
            tick();
        }
    }

    public final void stop() {
        running = false;
        // Removing the task drops a tick that was already posted, and clearing running first keeps
        // tick from posting again.
        handler.removeCallbacks(task);
    }
}
