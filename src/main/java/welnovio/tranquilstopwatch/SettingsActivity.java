/*
 * Shows the settings screen: a toolbar with an up button and a SettingsFragment built from
 * R.xml.settings. The fragment sets up a document-picker launcher when it is constructed. After
 * installing its preference screen, it attaches click listeners to the font import and reset
 * entries. updateFontSummaries then reads the stored font name and path, sets the import summary,
 * shows the reset entry and enables the thin-font options depending on whether the font file
 * exists.
 */
package welnovio.tranquilstopwatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import beeper.FontPickerListener;

import com.google.android.material.appbar.MaterialToolbar;

import java.io.File;

import listeners.NavigationClickListener;

import kotlin.text.StringsKt;

public final class SettingsActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.settings_activity);
        final MaterialToolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        // The navigation icon gets a NavigationClickListener built with code 3 and this activity.
        toolbar.setNavigationOnClickListener(new NavigationClickListener(3, this));
        // On recreation the fragment manager restores the existing fragment itself, so adding one
        // only on a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            final FragmentManager fragmentManager = this.getSupportFragmentManager();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.settings, new SettingsFragment(), null);
            transaction.commit();
        }
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public static final int ZERO = 0;

    /**
     * Must keep a public no-argument constructor, since the fragment manager uses it to rebuild
     * the fragment after recreation.
     */
    public static final class SettingsFragment extends PreferenceFragmentCompat {

        /**
         * Launches OpenDocument; its String[] input lists the MIME types the picker offers, and
         * the picked Uri goes to the FontPickerListener built with code ZERO.
         */
        public final ActivityResultLauncher<String[]> fontPickerLauncher;

        public SettingsFragment() {
            final ActivityResultContracts.OpenDocument contract = new ActivityResultContracts.OpenDocument();
            // Built in the constructor because registerForActivityResult must be called before the
            // fragment reaches the created state.
            final FontPickerListener listener = new FontPickerListener(this, ZERO);
            // Registration for the activity result, allowed only before the fragment is created
            this.fontPickerLauncher = this.registerForActivityResult(contract, listener);
        }

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            PreferenceScreen root;
            final PreferenceManager manager = this.getPreferenceManager();
            // The manager must already be set when this is called; otherwise this throws.
            if (manager == null) {
                throw new RuntimeException("This should be called after super.onCreate.");
            } else {
                // Inflates the whole settings tree first; rootKey then selects which screen of it
                // to show.
                root = manager.inflateFromResource(this.requireContext(), R.xml.settings, null);
                Preference preference;
                // A rootKey names a nested screen. A key that is missing, or that names a
                // preference which is not a PreferenceScreen, throws instead of showing an empty
                // screen.
                if (rootKey != null) {
                    preference = root.findPreference(rootKey);
                    if (!(preference instanceof PreferenceScreen)) {
                        throw new IllegalArgumentException(
                                "Preference object with key " + rootKey
                                + " is not a PreferenceScreen");
                    }
                } else {
                    preference = root;
                }
                // Safe cast: preference is either the inflated root or was checked above to be a
                // PreferenceScreen.
                root = (PreferenceScreen) preference;
                this.setPreferenceScreen(root);
                // Listeners are attached only after the screen is installed, so findPreference can find the
                // preferences. A missing preference is skipped.
                final Preference importPref = this.findPreference(
                        this.getString(R.string.time_font_import_key));
                if (importPref != null) {
                    importPref.setOnPreferenceClickListener(new FontPickerListener(this, 1));
                }
                final Preference resetPref = this.findPreference(
                        this.getString(R.string.time_font_reset_key));
                if (resetPref != null) {
                    resetPref.setOnPreferenceClickListener(new FontPickerListener(this, 2));
                }
                // Summaries are rebuilt from the stored font every time onCreatePreferences runs.
                this.updateFontSummaries();
            }
        }

        /**
         * Can be called again to refresh the font entries. Each lookup may return null, and that
         * entry is then skipped.
         */
        public final void updateFontSummaries() {
            final Context context = this.requireContext();
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final String nameKey = context.getString(
                    R.string.time_font_name_key);
            final String rawName = prefs.getString(nameKey, null);
            // A blank stored name is treated as no name, so the summary
            // falls back to time_font_unknown_name.
            final String customName = (rawName == null ? null : StringsKt.isBlank(rawName) ?
                    null : rawName);
            final String pathKey = context.getString(R.string.time_font_path_key);
            final String fontPath = prefs.getString(pathKey, null);
            // A custom font counts only if the stored path points to a file that exists, so a path
            // to a deleted file shows the default summary and hides reset.
            final boolean hasCustomFont = fontPath != null && new File(fontPath).exists();
            final Preference importPref = this.findPreference(
                    this.getString(R.string.time_font_import_key));
            final String hint = this.getString(R.string.time_font_pick_hint);
            if (importPref != null) {
                // The summary is the pick hint, a newline, then either the custom-font text with
                // the stored name (or time_font_unknown_name) or the default-font text.
                importPref.setSummary(hint + "\n" + (hasCustomFont ?
                        this.getResources().getString(R.string.time_font_current_summary_custom,
                                (customName != null ? customName
                                        : this.getString(R.string.time_font_unknown_name))) :
                        this.getString(R.string.time_font_current_summary_default)));
            }
            final Preference resetPref = this.findPreference(
                    this.getString(R.string.time_font_reset_key));
            if (resetPref != null) {
                // Reset is shown only while a custom font file exists, since otherwise there is
                // nothing to reset.
                resetPref.setVisible(hasCustomFont);
            }
            final String disabledMsg = this.getString(R.string.time_font_thin_disabled_summary);
            final Preference clockThin = this.findPreference(
                    this.getString(R.string.clock_font_thin_key));
            if (clockThin != null) {
                // The thin options are enabled only without a custom font, and the summary becomes
                // disabledMsg while a custom font is set, otherwise null.
                clockThin.setEnabled(!hasCustomFont);
                clockThin.setSummary(hasCustomFont ? disabledMsg : null);
            }
            final Preference stopwatchThin = this.findPreference(
                    this.getString(R.string.stopwatch_font_thin_key));
            if (stopwatchThin != null) {
                // Same rule as the clock option: disabled with disabledMsg while a custom font
                // exists, enabled with no summary otherwise.
                stopwatchThin.setEnabled(!hasCustomFont);
                stopwatchThin.setSummary(hasCustomFont ? disabledMsg : null);
            }
        }
    }
}
