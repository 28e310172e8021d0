/*
 * Static wrappers over the app-wide default SharedPreferences, reached through the application
 * context so callers need no Context of their own. Each put opens its own editor and calls
 * apply(), so reads see the value at once while the disk write happens in the background. Related
 * values written through separate calls are not committed together;
 * getDefaultSharedPreferencesEditor returns an editor that can batch them.
 */
package com.pt.leo.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pt.leo.App;

/**
 * The app's default SharedPreferences; writes use apply().
 */
public class BasePrefUtil {

    public static SharedPreferences getDefaultSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext());
    }

    public static SharedPreferences.Editor getDefaultSharedPreferencesEditor() {
        return getDefaultSharedPreferences().edit();
    }

    public static String getString(String key, String defValue) {
        // defValue comes back when the key is missing; a key stored under another type makes the
        // read throw ClassCastException.
        return getDefaultSharedPreferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        getDefaultSharedPreferencesEditor().putString(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return getDefaultSharedPreferences().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        getDefaultSharedPreferencesEditor().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getDefaultSharedPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getDefaultSharedPreferencesEditor().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return getDefaultSharedPreferences().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        getDefaultSharedPreferencesEditor().putInt(key, value).apply();
    }

    public static void remove(String key) {
        getDefaultSharedPreferencesEditor().remove(key).apply();
    }
}
