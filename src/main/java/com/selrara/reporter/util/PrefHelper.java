/*
 * Wraps the private preferences file "reporter" in static typed getters and setters keyed by the
 * constants below; every accessor goes through the field set by init, so a call made before init
 * throws NullPointerException. Setters use apply, which updates the in-memory values at once and
 * writes to disk later, so a read right after a set already sees the new value.
 */
package com.selrara.reporter.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's preferences. ReporterApplication calls init before anything else
 * runs.
 */
public class PrefHelper {

    public static final String PREF_KEY_API_TOKEN = "PREF_KEY_API_TOKEN";
    public static final String PREF_KEY_IS_LOGGED_IN = "PREF_KEY_IS_LOGGED_IN";
    public static final String PREF_KEY_IP_ADDRESS = "PREF_KEY_IP_ADDRESS";
    /**
     * The service test sets this to true before creating the upload service, and the service then
     * queues no upload until a resume broadcast names a row.
     */
    public static final String PREF_KEY_IS_RESUME_COMMAND = "PREF_KEY_IS_RESUME_COMMAND";
    public static final String PREF_KEY_IS_PROGRESS_UPDATED = "PREF_KEY_IS_PROGRESS_UPDATED";
    public static final String PREF_KEY_CURRENT_FILE_ID = "PREF_KEY_CURRENT_FILE_ID";
    public static final String PREF_KEY_CURRENT_FILE_PATH = "PREF_KEY_CURRENT_FILE_PATH";
    public static final String PREF_KEY_CURRENT_FILE_UPLOADED_BYTE = "PREF_KEY_CURRENT_FILE_UPLOADED_BYTE";
    public static final String PREF_KEY_CURRENT_FILE_TOTAL_BYTE = "PREF_KEY_CURRENT_FILE_TOTAL_BYTE";
    public static final String PREF_KEY_VIDEO_TRIM_POSITION = "PREF_KEY_VIDEO_TRIM_POSITION";
    /**
     * videoTrimmerActivity stores the path of each new trimmed file here once the file has been
     * written.
     */
    public static final String PREF_KEY_VIDEO_TRIMMED_PATH = "PREF_KEY_VIDEO_TRIMMED_PATH";

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("reporter", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void setLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * After removal, each getter returns the default passed to it for this key.
     */
    public static void deletePreference(String key) {
        preferences.edit().remove(key).apply();
    }
}
