/*
 * Reads and writes booleans in one private preferences file; apply() saves in the background, but
 * a following getBoolean already sees the new value.
 */
package com.taldatec.abroad.utils;

import android.content.Context;

/**
 * 账号系统的本地设置
 */
public class SharedPrefUtil {
    private static final String PREFS_NAME = "lksea_account";

    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }
}
