package beeper;

import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

// ──────────────────────────────────────────────────────────────────────────
// INSETS LISTENER: REACTS TO WINDOW INSET CHANGES
// ──────────────────────────────────────────────────────────────────────────

// Hides the system bars again through the held target whenever the window insets change, then
// lets the view apply the insets as usual.
public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final WindowInsetsControllerCompat target;

    public InsetsListener(WindowInsetsControllerCompat target) {
        this.target = target;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        this.target.hide(WindowInsetsCompat.Type.systemBars());
        // Returning the view's own result keeps its default inset handling after the bars are hidden.
        return view.onApplyWindowInsets(windowInsets);
    }
}
