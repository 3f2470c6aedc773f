/*
 * Manages the imported time font from the settings screen. The import preference launches the
 * fragment's document picker. The picked document's bytes are copied to one fixed file in app
 * storage, and its path and display name are saved in the default preferences. The reset
 * preference deletes that file and both entries. Either way the fragment then refreshes its font
 * summaries, and ClockFragment reads the same path key when it chooses a typeface.
 */
package beeper;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import welnovio.tranquilstopwatch.R;
import welnovio.tranquilstopwatch.SettingsActivity;

// Action 0: the picked font document is copied into the app's files. Action 1: the import
// preference opens the picker. Action 2: the reset preference removes the imported font.
public final class FontPickerListener
        implements ActivityResultCallback<Uri>, Preference.OnPreferenceClickListener {

    public final SettingsActivity.SettingsFragment fragment;
    public final int action;

    public FontPickerListener(SettingsActivity.SettingsFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public final void onActivityResult(Uri uri) {
        // The picker was closed without a choice.
        if (uri == null) {
            return;
        }
        Context context = fragment.requireContext();
        // Every import overwrites this same file, so only one imported font is kept at a time.
        File target = new File(context.getFilesDir(), "time_font");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            // Copies in 8192-byte chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A failed copy stops here, before any preference is written, and shows the exception
            // message.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        // Keeps the URI's last path segment as the name when the provider returns no display-name
        // row.
        String displayName = uri.getLastPathSegment();
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                displayName = cursor.getString(0);
            }
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.time_font_path_key), target.getPath())
                .putString(context.getString(R.string.time_font_name_key), displayName)
                .apply();
        fragment.updateFontSummaries();
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        if (action == 1) {
            // The generic binary type is accepted as well as the font types, so font files with no
            // font type can still be picked.
            fragment.fontPickerLauncher.launch(new String[]{"font/*", "application/x-font-ttf",
                    "application/x-font-otf", "application/octet-stream"});
            return true;
        }
        // Any action other than 1 takes this reset path.
        Context context = fragment.requireContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String path = prefs.getString(context.getString(R.string.time_font_path_key), null);
        if (path != null) {
            // The result of delete is not checked; the preference entries are removed either way.
            new File(path).delete();
        }
        prefs.edit()
                .remove(context.getString(R.string.time_font_path_key))
                .remove(context.getString(R.string.time_font_name_key))
                .apply();
        fragment.updateFontSummaries();
        return true;
    }
}
