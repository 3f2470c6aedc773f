/*
 * Handles two kinds of tap on the main screen. The action code fixed at construction picks which
 * MainActivity behaviour runs.
 */
package beeper;

import android.view.View;

import androidx.core.view.GravityCompat;

import welnovio.tranquilstopwatch.MainActivity;

// Action 0: a tap on the screen shows the menu button again. Action 1: the menu button opens the
// navigation drawer.
public final class ActionClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int action;

    public ActionClickListener(MainActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        // Every code other than 0 opens the drawer from the start edge, not only code 1.
        if (action == 0) {
            activity.showButtons();
        } else {
            activity.binding.rootView.openDrawer(GravityCompat.START);
        }
    }
}
