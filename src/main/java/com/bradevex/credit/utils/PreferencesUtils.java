/*
 * Reads and writes settings in private SharedPreferences files. The boolean pair always uses the
 * BaseConstant.AccountManager_NAME file through the caller's Context. The string pair takes the
 * file name and goes through CreditApplication.getInstance(), so callers need no Context of their
 * own.
 */
package com.bradevex.credit.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradevex.credit.application.BaseConstant;
import com.bradevex.credit.application.CreditApplication;

/**
 * SharedPreferences access. The calls without a Context use the Application's; a null value
 * removes the key.
 */
public class PreferencesUtils {

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context, BaseConstant.AccountManager_NAME).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context, BaseConstant.AccountManager_NAME).edit().putBoolean(key, value).apply();
    }

    public static String getStringPreferences(String prefsName, String key, String defValue) {
        return prefs(CreditApplication.getInstance(), prefsName).getString(key, defValue);
    }

    public static void setStringPreferences(String prefsName, String key, String value) {
        SharedPreferences.Editor editor = prefs(CreditApplication.getInstance(), prefsName).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after already sees the new value or the removal.
        editor.apply();
    }

    private static SharedPreferences prefs(Context context, String name) {
        // MODE_PRIVATE keeps each file readable by this app alone.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
