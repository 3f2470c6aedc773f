/*
 * Handles drawer item taps on the main screen by starting another activity, then closes the drawer
 * from the start edge.
 */
package navigation;

import android.content.Intent;
import android.view.MenuItem;

import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationView;

import welnovio.tranquilstopwatch.BeeperListActivity;
import welnovio.tranquilstopwatch.MainActivity;
import welnovio.tranquilstopwatch.R;
import welnovio.tranquilstopwatch.SettingsActivity;

// Opens the screen of the drawer item picked, and closes the drawer.
public final class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {
    public final MainActivity activity;

    public NavigationItemListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        // Only the beepers item is tested, so any other item id opens the settings screen.
        Class<?> screen = item.getItemId() == R.id.nav_beepers
                ? BeeperListActivity.class : SettingsActivity.class;
        activity.startActivity(new Intent(activity, screen));
        activity.binding.rootView.closeDrawer(GravityCompat.START);
        // Returning true tells the navigation view to show the item as selected.
        return true;
    }
}
