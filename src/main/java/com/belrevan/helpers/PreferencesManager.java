package com.belrevan.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved choices (aspect, font, background) in its SharedPreferences.
 */
public class PreferencesManager {
    private final SharedPreferences preferences;

    /** Android keeps one SharedPreferences per name, so this wrapper holds no state of its own. */
    public static PreferencesManager getInstance(Context context) {
        return new PreferencesManager(context);
    }

    private PreferencesManager(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public void setStringValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getStringValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean isContain(String key) {
        return preferences.contains(key);
    }
}
