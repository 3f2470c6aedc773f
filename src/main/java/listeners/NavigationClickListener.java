/*
 * Finishes the activity it was built with whenever the view it is attached to is clicked.
 */
package listeners;

import android.app.Activity;
import android.view.View;

// The toolbar's back arrow: closes the screen.
public final class NavigationClickListener implements View.OnClickListener {
    public final int action;
    public final Activity activity;

    public NavigationClickListener(int action, Activity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
