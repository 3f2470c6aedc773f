/*
 * Holds the main screen's views: a drawer root with its navigation view, the clock and stopwatch
 * fragment containers, a menu button, and the panel and content blocks that the layout listeners
 * measure.
 */
package databinding;

import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.navigation.NavigationView;

// View binding for layout main_activity.
public final class MainBinding {
    public final LinearLayout content;
    /**
     * The menu button and drawer item listeners open and close it at the start edge.
     */
    public final DrawerLayout rootView;
    public final FragmentContainerView clockFragment;
    public final FragmentContainerView stopwatchFragment;
    public final CoordinatorLayout main;
    public final ImageButton menuButton;
    public final NavigationView navView;
    /**
     * GlobalLayoutListener compares this view's width and height between layout passes.
     */
    public final LinearLayout panel;
    public final Toolbar toolbar;

    public MainBinding(LinearLayout content, DrawerLayout rootView,
            FragmentContainerView clockFragment, FragmentContainerView stopwatchFragment,
            CoordinatorLayout main, ImageButton menuButton, NavigationView navView,
            LinearLayout panel, Toolbar toolbar) {
        this.content = content;
        this.rootView = rootView;
        this.clockFragment = clockFragment;
        this.stopwatchFragment = stopwatchFragment;
        this.main = main;
        this.menuButton = menuButton;
        this.navView = navView;
        this.panel = panel;
        this.toolbar = toolbar;
    }
}
