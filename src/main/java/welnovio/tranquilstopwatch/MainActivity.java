/*
 * Builds the stopwatch screen in forced night mode and keeps it drifting on screen. onCreate
 * checks each required view, wraps them in a MainBinding, hides the system bars and action bar,
 * and attaches the layout, click and navigation listeners. onStart reads the clock, stopwatch and
 * displacement settings, applies them, and schedules shiftRunnable on displacementHandler; onStop
 * cancels it. applyDisplacement sets the content's margins from the panel, toolbar and content
 * sizes. showButtons shows the menu button and, after a delay, runs hideButtonsRunnable on
 * buttonHandler.
 */
package welnovio.tranquilstopwatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentContainerView;
import androidx.preference.PreferenceManager;
import androidx.viewbinding.ViewBindings;

import beeper.ActionClickListener;
import beeper.GlobalLayoutListener;
import beeper.InsetsListener;
import beeper.LayoutChangeListener;
import beeper.MainActionRunnable;

import com.google.android.material.navigation.NavigationView;

import databinding.MainBinding;

import java.util.Objects;

import navigation.NavigationItemListener;

import kotlin.random.Random;

public final class MainActivity extends AppCompatActivity {

    /**
     * Runs on the main looper, so the posted button runnable can touch views; showButtons cancels
     * and reposts it here on each call.
     */
    public final Handler buttonHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds only shiftRunnable, which onStart posts here after the configured delay and onStop
     * removes.
     */
    public final Handler displacementHandler = new Handler(Looper.getMainLooper());

    public MainBinding binding;

    public MainActionRunnable hideButtonsRunnable;

    public MainActionRunnable shiftRunnable;

    /**
     * Starts at 0, so the first onStart that reads a non-zero stored value calls
     * applyDisplacement; later starts reapply only when the setting has changed.
     */
    public int displacement;

    /**
     * Set when onStart posts shiftRunnable and cleared by onStop, so callbacks are only removed
     * after something was posted.
     */
    public boolean displacementActive;

    public static final int ZERO = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Force the night mode for this activity
        final AppCompatDelegate delegate = this.getDelegate();
        delegate.setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        super.onCreate(savedInstanceState);

        // Inflated with no parent; the root gets attached by setContentView further down, once
        // every required child has been found.
        final View view = this.getLayoutInflater().inflate(R.layout.main_activity, null, false);
        MainBinding bound = null;
        // Each step of the chain below sets this to the ID it is about to look up, so when a
        // lookup returns null it names the first missing view.
        int missingId = R.id.content;
        final LinearLayout content = (LinearLayout) ViewBindings.findChildViewById(view, R.id.content);
        if (content != null) {
            // The root is cast to DrawerLayout here, after the first lookup succeeds; a layout
            // with another root type throws ClassCastException.
            final DrawerLayout root = (DrawerLayout) view;
            missingId = R.id.fragment_clock;
            final FragmentContainerView clockFragment =
                    (FragmentContainerView) ViewBindings.findChildViewById(view, R.id.fragment_clock);
            if (clockFragment != null) {
                missingId = R.id.fragment_stopwatch;
                final FragmentContainerView stopwatchFragment =
                        (FragmentContainerView) ViewBindings.findChildViewById(view, R.id.fragment_stopwatch);
                if (stopwatchFragment != null) {
                    missingId = R.id.main;
                    final CoordinatorLayout main = (CoordinatorLayout) ViewBindings.findChildViewById(view, R.id.main);
                    if (main != null) {
                        missingId = R.id.menu_button;
                        final ImageButton menuButton = (ImageButton) ViewBindings.findChildViewById(view, R.id.menu_button);
                        if (menuButton != null) {
                            missingId = R.id.nav_view;
                            final NavigationView navView = (NavigationView) ViewBindings.findChildViewById(view, R.id.nav_view);
                            if (navView != null) {
                                missingId = R.id.panel;
                                final LinearLayout panel = (LinearLayout) ViewBindings.findChildViewById(view, R.id.panel);
                                if (panel != null) {
                                    missingId = R.id.toolbar;
                                    final Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, R.id.toolbar);
                                    if (toolbar != null) {
                                        missingId = R.id.toolbar_sym;
                                        // toolbar_sym must exist, but it is only checked and never
                                        // stored in the binding.
                                        if (ViewBindings.findChildViewById(view, R.id.toolbar_sym) != null) {
                                            bound = new MainBinding(content, root, clockFragment,
                                                    stopwatchFragment, main, menuButton, navView,
                                                    panel, toolbar);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // bound stays null unless every lookup succeeded. The exception then names the view whose
        // lookup failed, e.g. "…:id/panel" when only the panel is absent.
        if (bound == null) {
            final String resourceName = view.getResources().getResourceName(missingId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        this.binding = bound;

        // Apply the default preference values
        final SharedPreferences prefs = this.getSharedPreferences(
                "_has_set_default_values", Context.MODE_PRIVATE);
        // With readAgain set to true, the defaults from R.xml.settings are applied on every
        // create, but setDefaultValues does not overwrite keys that already have a value.
        PreferenceManager.setDefaultValues(this, R.xml.settings, true);
        // The flag goes into its own private file named "_has_set_default_values", not into the
        // default preferences read in onStart.
        prefs.edit().putBoolean("_has_set_default_values", true).apply();

        final WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(
                getWindow(), getWindow().getDecorView());
        insetsController.hide(WindowInsetsCompat.Type.systemBars());
        // The insets listener gets the same controller, so it can act on the system bars again
        // when insets are dispatched.
        getWindow().getDecorView().setOnApplyWindowInsetsListener(new InsetsListener(insetsController));

        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Must come after the binding check, since binding.rootView is the inflated root.
        this.setContentView(this.binding.rootView);

        this.binding.content.addOnLayoutChangeListener(new LayoutChangeListener(ZERO, this));

        // The runnable has to exist before showButtons, which passes it to requireNonNull and
        // would throw if it were null.
        this.hideButtonsRunnable = new MainActionRunnable(this, 1);
        this.showButtons();

        this.binding.main.setOnClickListener(new ActionClickListener(this, 0));

        // Created before the global layout listener is added, so anything triggered by the first
        // layout pass can already use it.
        this.shiftRunnable = new MainActionRunnable(this, 2);
        final ViewTreeObserver panelObs = this.binding.panel.getViewTreeObserver();
        if (panelObs != null) {
            panelObs.addOnGlobalLayoutListener(new GlobalLayoutListener(ZERO, this));
        }

        this.binding.menuButton.setOnClickListener(new ActionClickListener(this, 1));

        this.binding.navView.setNavigationItemSelectedListener(new NavigationItemListener(this));
    }

    @Override
    public final void onStart() {
        super.onStart();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        final String clockKey = this.getString(R.string.clock_enabled_key);
        final boolean defaultClock  = this.getResources()
                .getBoolean(R.bool.default_clock_enabled);
        final boolean clockOn = prefs.getBoolean(clockKey, defaultClock);
        this.binding.clockFragment.setVisibility(clockOn ? View.VISIBLE : View.GONE);

        final String stopwatchKey = this.getString(R.string.stopwatch_enabled_key);
        final boolean defaultStopwatch  = this.getResources()
                .getBoolean(R.bool.default_stopwatch_enabled);
        final boolean stopwatchOn = prefs.getBoolean(stopwatchKey,defaultStopwatch);
        this.binding.stopwatchFragment.setVisibility(stopwatchOn ? View.VISIBLE : View.GONE);

        // Posting onto the content view delays the runnable until after the pending layout, when
        // the new visibilities have taken effect.
        this.binding.content.post(new MainActionRunnable(this, ZERO));

        final String displacementKey = this.getString(R.string.global_displacement_key);
        final int defaultDisplacement = this.getResources().getInteger(R.integer.default_global_displacement);
        final int newDisplacement = prefs.getInt(displacementKey, defaultDisplacement);
        // On a first start before layout, applyDisplacement sees zero sizes, so both free spaces
        // are 0 and both margins become 0.
        if (this.displacement != newDisplacement) {
            this.displacement = newDisplacement;
            this.applyDisplacement();
        }

        // A displacement of 0 schedules nothing, so onStop has nothing to remove.
        if (this.displacement != 0) {
            final int delayId = R.integer.global_displacement_delay_ms;
            final int delay = this.getResources().getInteger(delayId);
            this.displacementActive = true;
            this.displacementHandler.postDelayed(Objects.requireNonNull(this.shiftRunnable), delay);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (this.displacementActive && this.shiftRunnable != null) {
            this.displacementHandler.removeCallbacks(this.shiftRunnable);
            this.displacementActive = false;
        }
    }

    // Moves the content to a random spot around the centre of the free space,
    // the spread growing with the displacement setting
    public final void applyDisplacement() {
        final int side;
        final int top;
        // The toolbar sits along the top in portrait and along one side in landscape. Only that
        // dimension is reserved, and the other stays 0.
        final boolean portrait = (this.getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_PORTRAIT);
        if (portrait) {
            top = this.binding.toolbar.getHeight();
            side = ZERO;
        } else {
            side = this.binding.toolbar.getWidth();
            top = ZERO;
        }

        final int panelWidth = this.binding.panel.getWidth();
        final int panelHeight = this.binding.panel.getHeight();
        final int contentWidth = this.binding.content.getWidth();
        final int contentHeight = this.binding.content.getHeight();

        // The reserved toolbar size is subtracted twice, once per side. For example, a 1080 wide
        // panel, 600 wide content and a side of 0 leave 480. A zero content size, meaning not yet
        // laid out, or a negative result gives 0.
        final int freeX = (contentWidth == 0) ? 0
                : Math.max(0, panelWidth - contentWidth - side * 2);
        final int freeY = (contentHeight == 0) ? 0
                : Math.max(0, panelHeight - contentHeight - top * 2);

        // Dividing by twice the maximum makes ratio range from 0 to 0.5. At the maximum, offsetX
        // equals half of freeX, so with 480 free the margin can fall anywhere from 0 to 480.
        final double ratio = (double) this.displacement / (2.0d
                * this.getResources().getInteger(R.integer.global_displacement_max));

        final int offsetX = (int) (freeX * ratio);
        final int offsetY = (int) (freeY * ratio);
        // Half the free space centres the content. With 480 free, offsetX is 120 and the centre is
        // 240, so random.nextInt is given -120 and 121.
        final int shiftX = (int) (freeX / 2.0d);
        final int shiftY = (int) (freeY / 2.0d);

        final Random.Default random = Random.Default;
        // Kotlin's nextInt(from, until) excludes until, so the +1 lets the offset reach +offsetX.
        // With offsetX 0 the call is nextInt(0, 1), which always yields 0.
        final int shiftedX = shiftX + random.nextInt(-offsetX, offsetX + 1);
        final int shiftedY = shiftY + random.nextInt(-offsetY, offsetY + 1);

        final var lp = this.binding.content.getLayoutParams();
        final ViewGroup.MarginLayoutParams margins = lp instanceof ViewGroup.MarginLayoutParams
                ? (ViewGroup.MarginLayoutParams) lp
                : null;
        // Only MarginLayoutParams carry margins; with any other params neither margin is written.
        if (margins != null) {
            margins.leftMargin = shiftedX;
        }
        if (margins != null) {
            margins.topMargin = shiftedY;
        }

        this.binding.content.setLayoutParams(margins);
    }

    /**
     * Each call restarts the hide countdown. The earlier pending hideButtonsRunnable is removed
     * before the new one is posted, so only one is ever queued.
     */
    public final void showButtons() {
        if (this.hideButtonsRunnable != null) {
            this.buttonHandler.removeCallbacks(this.hideButtonsRunnable);
        }
        this.binding.menuButton.setVisibility(View.VISIBLE);
        final int delay = this.getResources()
                .getInteger(R.integer.global_buttons_delay_ms);
        // The delay comes from R.integer.global_buttons_delay_ms and counts from this call, not
        // from the first time the button was shown.
        this.buttonHandler.postDelayed(Objects.requireNonNull(this.hideButtonsRunnable), delay);
    }
}
