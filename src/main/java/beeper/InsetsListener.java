package beeper;

import android.view.View;
import android.view.WindowInsets;

import i1.e0;

import welnovio.tranquilstopwatch.MainActivity;

// ──────────────────────────────────────────────────────────────────────────
// INSETS LISTENER: REACTS TO WINDOW INSET CHANGES
// ──────────────────────────────────────────────────────────────────────────

// Calls e0.I() on the held target whenever the window insets change, then
// lets the view apply the insets as usual.
public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final b0.a_2 target;

    public InsetsListener(b0.a_2 target) {
        this.target = target;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        int i = MainActivity.ZERO;

        ((e0) this.target.b).I();
        // Returning the view's own result keeps its default inset handling after I() has run.
        return view.onApplyWindowInsets(windowInsets);
    }
}
