package storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fixes of the current tracking session: a JSON array in prefs "location_session" under "data".
 */
public final class LocationStore {

    public static synchronized void append(Context context, JSONObject fix) {
        JSONArray all = readAll(context);
        all.put(fix);
        prefs(context).edit().putString("data", all.toString()).apply();
    }

    public static synchronized JSONArray readAll(Context context) {
        try {
            return new JSONArray(prefs(context).getString("data", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static synchronized void clear(Context context) {
        prefs(context).edit().remove("data").apply();
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("location_session", Context.MODE_PRIVATE);
    }
}
