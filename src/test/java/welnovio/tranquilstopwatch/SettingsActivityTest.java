/*
 * Checks SettingsActivity: which preferences are shown, that the toolbar's back arrow closes the
 * screen, and the font import flow. A picked file is copied into the app's files directory and
 * recorded under two keys, and the font summaries and the thin-font switches follow. Reset deletes
 * the copy and removes both keys. A blank stored name reads as unknown, and a missing file reads
 * as the default font.
 */
package welnovio.tranquilstopwatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.ImageButton;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.google.android.material.appbar.MaterialToolbar;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private SettingsActivity activity;

    private SettingsActivity.SettingsFragment start() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return (SettingsActivity.SettingsFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    private static Preference pref(SettingsActivity.SettingsFragment fragment, String key) {
        return fragment.findPreference(key);
    }

    @Test
    public void showsThePreferencesAndTheBackArrowClosesIt() {
        SettingsActivity.SettingsFragment fragment = start();
        for (String key : new String[]{"clock_enabled", "stopwatch_enabled", "global_displacement",
                "clock_font_thin", "stopwatch_font_thin", "beeper_override_silent",
                "time_font_import"}) {
            assertTrue(key, pref(fragment, key).isVisible());
        }
        // With no custom font set, the reset item is hidden.
        assertFalse(pref(fragment, "time_font_reset").isVisible());

        MaterialToolbar toolbar = activity.findViewById(R.id.toolbar);
        // Clicks every ImageButton in the toolbar, among them the navigation arrow, which must
        // finish the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void importsAPickedFontAndResetRemovesIt() throws Exception {
        SettingsActivity.SettingsFragment fragment = start();
        pref(fragment, "time_font_import").performClick();
        // Import starts a document picker for a result, limited to font MIME types.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertTrue(picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)[0].startsWith("font/"));

        File picked = File.createTempFile("Dosis", ".ttf");
        // The content only has to survive the copy byte for byte.
        Files.write(picked.toPath(), new byte[]{0, 1, 0, 0, 42});
        // Returns the picked file's URI to the activity as if the picker had finished.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        ShadowLooper.idleMainLooper();

        // The copy sits directly in the app's files directory, and the picked file's name is
        // stored as the font's name.
        File copy = new File(prefs.getString("time_font_path", null));
        assertEquals(activity.getFilesDir(), copy.getParentFile());
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals(picked.getName(), prefs.getString("time_font_name", null));
        assertTrue(pref(fragment, "time_font_import").getSummary().toString()
                .endsWith("Current font: " + picked.getName()));
        assertTrue(pref(fragment, "time_font_reset").isVisible());
        // While a custom font is set, both thin switches are disabled and the stopwatch switch
        // explains why in its summary.
        assertFalse(pref(fragment, "clock_font_thin").isEnabled());
        assertFalse(pref(fragment, "stopwatch_font_thin").isEnabled());
        assertEquals("Not used while a custom time font is set",
                pref(fragment, "stopwatch_font_thin").getSummary());

        // Reset deletes the copied file and both keys, shows "default" again, hides itself and
        // re-enables the thin switches with no summary.
        pref(fragment, "time_font_reset").performClick();
        assertFalse(copy.exists());
        assertFalse(prefs.contains("time_font_path"));
        assertFalse(prefs.contains("time_font_name"));
        assertTrue(pref(fragment, "time_font_import").getSummary().toString()
                .endsWith("Current font: default"));
        assertFalse(pref(fragment, "time_font_reset").isVisible());
        assertTrue(pref(fragment, "clock_font_thin").isEnabled());
        assertNull(pref(fragment, "clock_font_thin").getSummary());
    }

    @Test
    public void fontSummaryNamesAnUnknownFontAndForgetsAMissingFile() throws Exception {
        File font = File.createTempFile("font", ".ttf");
        // A blank stored name makes the summary say "unknown".
        prefs.edit().putString("time_font_path", font.getPath()).putString("time_font_name", " ")
                .commit();
        SettingsActivity.SettingsFragment fragment = start();
        assertTrue(pref(fragment, "time_font_import").getSummary().toString()
                .endsWith("Current font: unknown"));

        font.delete();
        // After the file is deleted, recomputing the summaries shows "default", hides reset and
        // re-enables the thin switches.
        fragment.updateFontSummaries();
        assertTrue(pref(fragment, "time_font_import").getSummary().toString()
                .endsWith("Current font: default"));
        assertFalse(pref(fragment, "time_font_reset").isVisible());
        assertTrue(pref(fragment, "clock_font_thin").isEnabled());
    }
}
