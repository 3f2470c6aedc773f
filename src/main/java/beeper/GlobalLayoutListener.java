/*
 * Watches the main panel's size across layout passes. When the size changes, it posts
 * MainActivity's action 3 to run after the current pass.
 */
package beeper;

import android.view.ViewTreeObserver;

import welnovio.tranquilstopwatch.MainActivity;

// Applies the displacement again, after the layout pass, when the panel changes size (for
// example on rotation).
public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    public final MainActivity activity;
    public int width;
    public int height;

    public GlobalLayoutListener(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        int newWidth = activity.binding.panel.getWidth();
        int newHeight = activity.binding.panel.getHeight();
        // width and height start at 0, so the first layout that gives the panel any non-zero size
        // always triggers a post.
        if (newWidth != width || newHeight != height) {
            width = newWidth;
            height = newHeight;
            activity.binding.panel.post(new MainActionRunnable(activity, 3));
        }
    }
}
