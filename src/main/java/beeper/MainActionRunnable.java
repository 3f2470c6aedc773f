package beeper;

import android.view.View;

import welnovio.tranquilstopwatch.MainActivity;
import welnovio.tranquilstopwatch.R;

public final class MainActionRunnable implements Runnable {
    public final MainActivity activity;
    public final int action;

    public MainActionRunnable(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Actions 0, 3 and any other value apply the displacement once. Action 1 hides
        // the menu button. Action 2 applies it, marks it active and posts
        // shiftRunnable after global_displacement_delay_ms.
        switch (action) {
            case 0:
                activity.applyDisplacement();
                return;
            case 1:
                activity.binding.menuButton.setVisibility(View.GONE);
                return;
            case 2:
                activity.applyDisplacement();
                // Repeat after the configured delay
                int delayMs = activity.getResources().getInteger(R.integer.global_displacement_delay_ms);
                activity.displacementActive = true;
                activity.displacementHandler.postDelayed(activity.shiftRunnable, delayMs);
                return;
            default:
                activity.applyDisplacement();
                return;
        }
    }
}
