/*
 * Reads and writes boolean flags in the lanbebex_sdk preferences; a key never written reads as
 * false.
 */
package com.lanbebex.sdk.Util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePrefrenceUtils {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("lanbebex_sdk", Context.MODE_PRIVATE);
    }

    public static boolean getBooleanData(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    public static void saveBooleanData(Context context, String key, boolean value) {
        // apply saves in the background, yet a read right after already sees the new value.
        preferences(context).edit().putBoolean(key, value).apply();
    }
}
