package com.ralvilia.musiceditor.tools.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags kept in the app's SharedPreferences.
 */
public class AppPref {
    private static final String PREF_NAME = "AppPref";
    private static final String IS_RATE_US = "IsRateUS";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True once the rating dialog has been shown from the back button.
     */
    public static boolean IsRateUS(Context context) {
        return getPreferences(context).getBoolean(IS_RATE_US, false);
    }

    public static void setIsRateUS(Context context, boolean value) {
        getPreferences(context).edit().putBoolean(IS_RATE_US, value).apply();
    }
}
