package brinoria.samayalkurippu;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and state, all keys in one SharedPreferences file. A missing string reads
 * "", a missing int 0; getBoolean reads true when missing (notifications stay on until turned
 * off), getBoolean1 reads false (night mode).
 */
public class SharedPreference {
    public static final String PREFS_NAME = "samayal_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, true);
    }

    public boolean getBoolean1(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
