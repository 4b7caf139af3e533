/*
 * Reads and writes single values in the app's default SharedPreferences. Each save opens a new
 * editor and commits it synchronously before returning, so a later get sees the value.
 */
package com.lanreren.tracker.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/*
    This class is used to store preference key value pair, written using shared
    prefence editor api
 */
public class PreferenceStore {

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    public PreferenceStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void saveString(String key, String value) {
        editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void saveBoolean(String key, boolean value) {
        editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * A missing key reads as false here and as an empty string in getString, so absence cannot be
     * told apart from those stored values.
     */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }
}
