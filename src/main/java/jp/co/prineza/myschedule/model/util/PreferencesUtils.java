/*
 * Stores two boolean flags in the private SharedPreferences file "model", and lets callers attach
 * or detach change listeners on that same file. Each method fetches the preferences by name on
 * every call, so there is no cached state. The getters return false when a key was never written.
 */
package jp.co.prineza.myschedule.model.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * setting
 */
public class PreferencesUtils {
    private static final String PREF_FILE_NAME = "model";
    public static final String KEY_EPOSTER_UPDATE = "eposter_list_update";
    public static final String KEY_START_KEYWORD_SEARCH = "start_keyword_search";

    /**
     * EPOS情報_情報が更新されたか否か
     * @param context
     * @return
     */
    public static boolean getEposterUpdate(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_EPOSTER_UPDATE, false);
    }

    public static void setEposterUpdate(Context context, boolean isUpdate) {
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        // apply() updates the in-memory value at once and writes to disk in the background, so an
        // immediate get sees the new value.
        pref.edit().putBoolean(KEY_EPOSTER_UPDATE, isUpdate).apply();
    }

    /**
     * The listener is notified for changes to any key in the "model" file, not only one flag.
     * Unregister with the same listener instance.
     */
    public static void registerOnModelSPChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        pref.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterOnModelSPChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        pref.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public static boolean isStartKeywordSearch(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_START_KEYWORD_SEARCH, false);
    }

    public static void setStartKeywordSearch(Context context, boolean isUpdate) {
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        pref.edit().putBoolean(KEY_START_KEYWORD_SEARCH, isUpdate).apply();
    }
}
