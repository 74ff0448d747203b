/*
 * Gives static access to two SharedPreferences files, the app default file and a private
 * "key_autosync_shared_preference" file, along with typed get and put wrappers. Each file is
 * fetched on its first request and kept in a static field, so later calls reuse it and ignore the
 * context they pass. Every put commits synchronously on the calling thread and ignores commit's
 * success result.
 */
package com.samsung.sidi.carriermatch.bootstrap;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {
    /**
     * Filled on first request and never cleared for the life of the process.
     */
    private static SharedPreferences defaultPrefs = null;
    private static SharedPreferences autoSyncPrefs = null;

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        if (defaultPrefs == null) {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        return defaultPrefs;
    }

    public static SharedPreferences getAutoSyncSharedPreferences(Context context) {
        if (autoSyncPrefs == null) {
            autoSyncPrefs = context.getSharedPreferences(
                    "key_autosync_shared_preference",
                    Context.MODE_PRIVATE);
        }

        return autoSyncPrefs;
    }

    public static void putBoolean(SharedPreferences sharedPrefs, String key, boolean value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(SharedPreferences sharedPrefs, String key, boolean defaultValue) {
        return sharedPrefs.getBoolean(key, defaultValue);
    }

    public static String getString(SharedPreferences sharedPrefs, String key, String defaultValue) {
        return sharedPrefs.getString(key, defaultValue);
    }

    public static void putInt(SharedPreferences sharedPrefs, String key, int value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getInt(SharedPreferences sharedPrefs, String key, int defaultValue) {
        return sharedPrefs.getInt(key, defaultValue);
    }

    public static void putLong(SharedPreferences sharedPrefs, String key, Long value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // A null value fails here while unboxing, with a NullPointerException, before anything is
        // written.
        editor.putLong(key, value.longValue());
        editor.commit();
    }

    public static long getLong(SharedPreferences sharedPrefs, String key, long defaultValue) {
        return sharedPrefs.getLong(key, defaultValue);
    }
}
