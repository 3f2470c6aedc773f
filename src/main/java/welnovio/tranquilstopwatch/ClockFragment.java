/*
 * Builds one large TextView in code, gives it a typeface each time the pane starts, and lets the
 * ticker call onMinute to write the time. timeTypeface is static and takes the thin-setting key,
 * so other panes can share the same font choice with their own thin setting.
 */
package welnovio.tranquilstopwatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import beeper.MinuteListener;
import beeper.MinuteTicker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Clock pane: the current time in hours and minutes, refreshed by a MinuteTicker while the pane
 * is started.
 */
public final class ClockFragment extends Fragment implements MinuteListener {

    /**
     * Created with the fragment and reused across every start and stop.
     */
    public final MinuteTicker ticker = new MinuteTicker(this);

    public TextView time;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.time = new TextView(inflater.getContext());
        // Given in sp, so the size follows the user's font scale setting.
        this.time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 96);
        return this.time;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Set on every start, so a font imported or reset in settings shows when the user comes
        // back.
        this.time.setTypeface(timeTypeface(this.requireContext(), R.string.clock_font_thin_key));
        this.ticker.start();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Stops the ticks while the pane is not started, so no text is written then.
        this.ticker.stop();
    }

    @Override
    public final void onMinute() {
        // HH gives 24-hour time, so ten past nine in the evening shows as 21:10. A new formatter
        // each minute uses the default locale in force at that moment.
        this.time.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(System.currentTimeMillis())));
    }

    /**
     * The imported time font while its file exists and can be read, else the thin face when the
     * pane's thin setting is on, else the normal face.
     */
    public static Typeface timeTypeface(Context context, int thinKey) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String path = prefs.getString(context.getString(R.string.time_font_path_key), null);
        // An existence check first, so a stored path whose file was deleted falls straight through
        // to the built-in faces.
        if (path != null && new File(path).exists()) {
            try {
                // Typeface.createFromFile throws a RuntimeException for a file it cannot load as a
                // font, and the catch below takes it.
                return Typeface.createFromFile(path);
            } catch (RuntimeException notAFont) {
                // Falls back to the built-in faces below.
            }
        }
        return prefs.getBoolean(context.getString(thinKey), false)
                ? Typeface.create("sans-serif-thin", Typeface.NORMAL) : Typeface.DEFAULT;
    }
}
