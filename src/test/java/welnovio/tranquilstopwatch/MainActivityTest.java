/*
 * Checks MainActivity under Robolectric: a dark, full-screen window, panes shown or hidden by
 * their settings, a menu button that hides itself after a delay, and a drawer whose items start
 * other screens. The tests also check how far the content may be moved around the centre of its
 * panel by the displacement setting, and that it is moved again only while the activity is
 * started. Time is advanced by idling the main looper.
 */
package welnovio.tranquilstopwatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.InsetsController;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.preference.PreferenceManager;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Mask of the status and navigation bars, used to compare requested bar visibility.
     */
    private static final int BARS = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static int requestedBars(MainActivity activity) {
        View decor = activity.getWindow().getDecorView();
        // Reads which bars the window asks to be visible, limited to the two bars; 0 means both
        // are hidden.
        return ((InsetsController) decor.getWindowInsetsController()).getRequestedVisibleTypes() & BARS;
    }

    @Test
    public void startsDarkAndFullScreenWithBothPanes() {
        MainActivity activity = start();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, activity.getDelegate().getLocalNightMode());
        assertEquals(0, requestedBars(activity));
        assertNull(activity.getSupportActionBar());
        assertEquals(View.VISIBLE, activity.binding.clockFragment.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.stopwatchFragment.getVisibility());

        // The bars come back (a swipe); the next insets change hides them again.
        View decor = activity.getWindow().getDecorView();
        decor.getWindowInsetsController().show(WindowInsets.Type.systemBars());
        assertEquals(BARS, requestedBars(activity));
        // Re-dispatching the current insets stands in for the next insets change.
        decor.dispatchApplyWindowInsets(decor.getRootWindowInsets());
        assertEquals(0, requestedBars(activity));
    }

    @Test
    public void panesFollowTheirSettings() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("clock_enabled", false).putBoolean("stopwatch_enabled", true).commit();
        MainActivity activity = start();
        assertEquals(View.GONE, activity.binding.clockFragment.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.stopwatchFragment.getVisibility());
    }

    @Test
    public void menuButtonHidesAfterItsDelayAndATapShowsIt() {
        MainActivity activity = start();
        View button = activity.binding.menuButton;
        // After 3000 ms with no tap, the button is gone.
        ShadowLooper.idleMainLooper(3000, MILLISECONDS);
        assertEquals(View.GONE, button.getVisibility());

        // A tap shows it and starts the delay afresh.
        activity.binding.main.performClick();
        assertEquals(View.VISIBLE, button.getVisibility());
        // 2999 ms after the tap the button is still shown and 1 ms later it is gone, so the delay
        // counts from the tap and is exactly 3000 ms.
        ShadowLooper.idleMainLooper(2999, MILLISECONDS);
        assertEquals(View.VISIBLE, button.getVisibility());
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void menuButtonOpensTheDrawerWhoseItemsOpenTheScreens() {
        MainActivity activity = start();
        activity.binding.menuButton.performClick();
        // Gives the drawer's opening animation time to run.
        ShadowLooper.idleMainLooper(1000, MILLISECONDS);
        // The drawer slides while it is drawn.
        activity.getWindow().getDecorView()
                .draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.binding.rootView.isDrawerOpen(GravityCompat.START));

        // Menu items are triggered directly; each one must start an activity, which the shadow
        // records.
        activity.binding.navView.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        activity.binding.navView.getMenu().performIdentifierAction(R.id.nav_beepers, 0);
        Intent beepers = shadowOf(activity).getNextStartedActivity();
        assertEquals(BeeperListActivity.class.getName(), beepers.getComponent().getClassName());
    }

    // Free space left and above the content in portrait: the toolbar's height is kept free at the
    // top and at the bottom.
    private static int[] free(MainActivity activity) {
        return new int[]{
                activity.binding.panel.getWidth() - activity.binding.content.getWidth(),
                activity.binding.panel.getHeight() - activity.binding.content.getHeight()
                        - 2 * activity.binding.toolbar.getHeight()};
    }

    private static int[] margins(MainActivity activity) {
        ViewGroup.MarginLayoutParams lp =
                (ViewGroup.MarginLayoutParams) activity.binding.content.getLayoutParams();
        return new int[]{lp.leftMargin, lp.topMargin};
    }

    /**
     * Each margin must lie within free * spread of half the free space. Example: free 400 and
     * spread 3/20 give an offset of 60, so the margin may be from 140 to 260.
     */
    private static void assertAroundCentre(MainActivity activity, double spread) {
        int[] free = free(activity);
        int[] margins = margins(activity);
        for (int i = 0; i < 2; i++) {
            int offset = (int) (free[i] * spread);
            // The free space must be positive, otherwise the range check would prove nothing.
            assertTrue(free[i] > 0);
            assertTrue(Math.abs(margins[i] - free[i] / 2) <= offset);
        }
    }

    @Test
    public void displacementMovesTheContentAroundTheCentreAndAgainAfterItsDelay() {
        MainActivity activity = start();
        // The default displacement 3 of 10 spreads the content by 3/20 of the free space.
        assertAroundCentre(activity, 3 / 20.0);

        ViewGroup.MarginLayoutParams lp =
                (ViewGroup.MarginLayoutParams) activity.binding.content.getLayoutParams();
        // -1 is a marker that no real placement produces; after 60 s it must have been replaced by
        // a new position within the same range.
        lp.leftMargin = -1;
        ShadowLooper.idleMainLooper(60000, MILLISECONDS);
        assertNotEquals(-1, margins(activity)[0]);
        assertAroundCentre(activity, 3 / 20.0);
    }

    @Test
    public void displacementIsCentredAtZeroAndSpreadsHalfTheFreeSpaceAtMost() {
        MainActivity activity = start();
        activity.displacement = 0;
        activity.applyDisplacement();
        int[] free = free(activity);
        // A displacement of 0 gives exactly half the free space on each axis, using integer
        // division.
        assertArrayEquals(new int[]{free[0] / 2, free[1] / 2}, margins(activity));

        activity.displacement = 10;
        activity.applyDisplacement();
        // At 10 the spread is one half, so a margin may fall anywhere from 0 to the whole free
        // space.
        assertAroundCentre(activity, 0.5);
    }

    @Test
    public void stoppedScreenDoesNotMove() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        controller.pause().stop();
        ((ViewGroup.MarginLayoutParams) controller.get().binding.content.getLayoutParams())
                .leftMargin = -1;
        ShadowLooper.idleMainLooper(60000, MILLISECONDS);
        // While stopped, the marker stays in place, so the content is not moved.
        assertEquals(-1, margins(controller.get())[0]);
    }
}
