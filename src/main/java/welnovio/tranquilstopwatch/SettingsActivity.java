package welnovio.tranquilstopwatch;

import a2.a_2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import b1.c0_2;
import b1.g1_2;
import b1.o0_2;
import b1.t0_2;
import b1.t_2;
import b1.w_2;

import beeper.FontPickerListener;

import com.google.android.material.appbar.MaterialToolbar;

import g.l_2;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import listeners.NavigationClickListener;

import p1.q_2;
import p1.v_2;

import y3.m_2;

/**
 * Settings screen. Its fragment is added only on a fresh start.
 */
public final class SettingsActivity extends l_2 {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.settings_activity);
        final MaterialToolbar toolbar = this.findViewById(R.id.toolbar);
        this.v(toolbar);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(3, this));
        // After recreation savedInstanceState is non-null, and no new fragment is added here.
        if (savedInstanceState == null) {
            final t0_2 fragmentManager = ((c0_2) this.s.b).f;
            final b1.a_2 transaction = new b1.a_2(fragmentManager);
            transaction.h(R.id.settings, new SettingsFragment(), null);
            transaction.e(false);
        }
        final a_2 actionBar = this.n();
        if (actionBar != null) {
            actionBar.e0(true);
        }
    }

    public static final int ZERO = 0;

    /**
     * Preferences screen with custom time font import and reset. The picker launcher is created in
     * the constructor.
     */
    public static final class SettingsFragment extends q_2 {

        public final t_2 fontPickerLauncher;

        public SettingsFragment() {
            final o0_2 contract = new o0_2(1);
            final FontPickerListener listener = new FontPickerListener(this, ZERO);
            final b0.a_2 registry = new b0.a_2(1, this);
            // Registration for the activity result, allowed only before the fragment is created
            if (this.a > 1) {
                throw new IllegalStateException("Fragment " + this
                        + " is attempting to registerForActivityResult after being created. Fragments must call registerForActivityResult() before they are created (i.e. initialization, onAttach(), or onCreate()).");
            }
            // The same reference goes to the registration and to the launcher. The launcher
            // therefore sees what the registration stores, even when the registration runs later
            // from T.
            final AtomicReference reference = new AtomicReference<>();
            final w_2 registration = new w_2(this, registry, reference, contract, listener);
            if (this.a >= 0) {
                registration.a();
            } else {
                this.T.add(registration);
            }
            this.fontPickerLauncher = new t_2(reference);
        }

        @Override
        public final void N(String rootKey) {
            PreferenceScreen root;
            final v_2 manager = this.X;
            // X must already be set when N is called; otherwise this throws.
            if (manager == null) {
                throw new RuntimeException("This should be called after super.onCreate.");
            } else {
                root = manager.d(this.H());
                Preference preference;
                if (rootKey != null) {
                    preference = root.x(rootKey);
                    // A non-null rootKey must name a nested PreferenceScreen, or
                    // IllegalArgumentException is thrown.
                    if (!(preference instanceof PreferenceScreen)) {
                        throw new IllegalArgumentException(
                                g1_2.e("Preference object with key ", rootKey,
                                " is not a PreferenceScreen"));
                    }
                } else {
                    preference = root;
                }
                root = (PreferenceScreen) preference;
                final PreferenceGroup current = manager.g;
                // The old group's m() is called and Z is set only when the root actually changes.
                // The hasMessages check keeps at most one message 1 queued.
                if (root != current) {
                    if (current != null) {
                        current.m();
                    }
                    manager.g = root;
                    this.Z = true;
                    if (this.a0) {
                        final Handler handler = this.c0;
                        if (!handler.hasMessages(1)) {
                            handler.obtainMessage(1).sendToTarget();
                        }
                    }
                }
                // Listeners are attached only after the screen is installed, so M can find the
                // preferences. A missing preference is skipped.
                final Preference importPref = this.M(
                        this.m(R.string.time_font_import_key));
                if (importPref != null) {
                    importPref.e = new FontPickerListener(this, 1);
                }
                final Preference resetPref = this.M(
                        this.m(R.string.time_font_reset_key));
                if (resetPref != null) {
                    resetPref.e = new FontPickerListener(this, 2);
                }
                // Summaries are rebuilt from the stored font every time N runs.
                this.updateFontSummaries();
            }
        }

        public final void updateFontSummaries() {
            final Context context = this.H();
            final String prefsName = v_2.a(context);
            final SharedPreferences prefs = context.getSharedPreferences(
              prefsName, Context.MODE_PRIVATE);
            final String customKey = context.getString(
                    R.string.time_font_name_key);
            final String rawName = prefs.getString(customKey, null);
            // A stored name for which m_2.i0 returns true is treated as no name, so the summary
            // falls back to time_font_unknown_name.
            final String customName = (rawName == null ? null : m_2.i0(rawName) ?
                    null : rawName);
            final Context context2 = this.H();
            final String name = v_2.a(context2);
            final SharedPreferences prefs2 = context2.getSharedPreferences(name,
                    Context.MODE_PRIVATE);
            final String path = context2.getString(R.string.time_font_path_key);
            final String fontPath = prefs2.getString(path, null);
            // A custom font counts only if its stored file still exists. If the file is gone, the
            // default summary is shown and reset is hidden.
            final boolean hasCustomFont = fontPath != null && new File(fontPath).exists();
            final Preference importPref = this.M(
                    this.m(R.string.time_font_import_key));
            final String hint = this.m(R.string.time_font_pick_hint);
            if (importPref != null) {
                importPref.u(hint + "\n" + (hasCustomFont ?
                        this.l().getString(R.string.time_font_current_summary_custom,
                                (customName != null ? customName
                                        : this.m(R.string.time_font_unknown_name))) :
                        this.m(R.string.time_font_current_summary_default)));
            }
            final Preference resetPref = this.M(
                    this.m(R.string.time_font_reset_key));
            final boolean show = hasCustomFont;
            // v is written only on change. Removing i before posting it keeps a single i queued.
            if (resetPref != null && resetPref.v != show) {
                resetPref.v = show;
                final p1.t_2 helper = resetPref.F;
                if (helper != null) {
                    helper.h.removeCallbacks(helper.i);
                    helper.h.post(helper.i);
                }
            }
            final String disabledMsg = this.m(R.string.time_font_thin_disabled_summary);
            final Preference clockThin = this.M(
                    this.m(R.string.clock_font_thin_key));
            if (clockThin != null) {
                // The thin options are enabled only without a custom font. h and g run only when o
                // actually changes, and the summary becomes disabledMsg while a custom font is
                // set, otherwise null.
                final boolean met = !hasCustomFont;
                if (clockThin.o != met) {
                    clockThin.o = met;
                    clockThin.h(clockThin.v());
                    clockThin.g();
                }
                clockThin.u(hasCustomFont ? disabledMsg : null);
            }
            final Preference stopwatchThin = this.M(
                    this.m(R.string.stopwatch_font_thin_key));
            if (stopwatchThin != null) {
                final boolean met = !hasCustomFont;
                if (stopwatchThin.o != met) {
                    stopwatchThin.o = met;
                    stopwatchThin.h(stopwatchThin.v());
                    stopwatchThin.g();
                }
                stopwatchThin.u(hasCustomFont ? disabledMsg : null);
            }
        }
    }
}
