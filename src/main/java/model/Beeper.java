/*
 * Models a beeper entry as mutable text fields plus a fixed id and an enabled flag, and reads and
 * writes the whole list as JSON in shared preferences. Equality covers every field, which is how
 * list diffing and the listeners detect real edits. Listeners change copies rather than the stored
 * instance, so a list already submitted keeps its old values.
 */
package model;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// One beeper entry. The String fields hold what the user typed (never null, empty for the
// default); BeepScheduler parses and clamps them.
public final class Beeper {

    /**
     * Identifies the entry across copies, edits and storage; BeeperListActivity gives a new entry
     * one more than the largest existing id.
     */
    public final long id;
    public boolean enabled;
    public String frequency = "";
    public String duration = "";
    public String gain = "";
    public String offset = "";
    public String after = "";
    public String times = "";
    public String period = "";
    public String waveform = "";

    public Beeper(long id, boolean enabled) {
        this.id = id;
        this.enabled = enabled;
    }

    /**
     * Strings are immutable, so sharing them leaves the copy independent of the original.
     */
    public Beeper copy() {
        Beeper b = new Beeper(id, enabled);
        b.frequency = frequency;
        b.duration = duration;
        b.gain = gain;
        b.offset = offset;
        b.after = after;
        b.times = times;
        b.period = period;
        b.waveform = waveform;
        return b;
    }

    @Override
    public boolean equals(Object other) {
        // A null argument fails the instanceof test and returns false.
        if (!(other instanceof Beeper)) return false;
        Beeper o = (Beeper) other;
        return id == o.id && enabled == o.enabled && frequency.equals(o.frequency)
                && duration.equals(o.duration) && gain.equals(o.gain) && offset.equals(o.offset)
                && after.equals(o.after) && times.equals(o.times) && period.equals(o.period)
                && waveform.equals(o.waveform);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal entries get equal hashes.
        return Objects.hash(id, enabled, frequency, duration, gain, offset, after, times, period,
                waveform);
    }

    // ── Storage: one JSON array under the given key ──

    public static List<Beeper> readAll(SharedPreferences prefs, String key) {
        List<Beeper> list = new ArrayList<>();
        try {
            // A missing key reads as an empty array, so an empty store gives an empty list.
            JSONArray array = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // id and enabled are required, and a missing one throws JSONException.
                Beeper b = new Beeper(o.getLong("id"), o.getBoolean("enabled"));
                // optString gives an empty string for a missing key, which matches the field
                // defaults.
                b.frequency = o.optString("frequency");
                b.duration = o.optString("duration");
                b.gain = o.optString("gain");
                b.offset = o.optString("offset");
                b.after = o.optString("after");
                b.times = o.optString("times");
                b.period = o.optString("period");
                b.waveform = o.optString("waveform");
                list.add(b);
            }
        } catch (JSONException e) {
            // Malformed stored JSON is rethrown unchecked, so the caller fails instead of getting
            // a partial list.
            throw new IllegalStateException(e);
        }
        return list;
    }

    public static void writeAll(SharedPreferences prefs, String key, List<Beeper> list) {
        JSONArray array = new JSONArray();
        try {
            for (Beeper b : list) {
                array.put(new JSONObject().put("id", b.id).put("enabled", b.enabled)
                        .put("frequency", b.frequency).put("duration", b.duration)
                        .put("gain", b.gain).put("offset", b.offset).put("after", b.after)
                        .put("times", b.times).put("period", b.period)
                        .put("waveform", b.waveform));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // apply writes in the background, while the list the caller holds is already current.
        prefs.edit().putString(key, array.toString()).apply();
    }
}
