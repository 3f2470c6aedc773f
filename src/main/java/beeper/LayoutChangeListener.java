/*
 * Per-view counterpart of GlobalLayoutListener. It compares the old and new bounds of the view it
 * is attached to and posts MainActivity's action 3 when the size changes.
 */
package beeper;

import android.view.View;

import welnovio.tranquilstopwatch.MainActivity;

// Applies the displacement again, after the layout pass, when the content block changes size.
// A move alone changes no size, so the displacement's own margins do not trigger it.
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final MainActivity activity;

    public LayoutChangeListener(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Example: left and right moving from 0 and 100 to 20 and 120 keep the width at 100, so
        // nothing is posted.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            view.post(new MainActionRunnable(activity, 3));
        }
    }
}
