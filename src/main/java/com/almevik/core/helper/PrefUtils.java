/*
 * Reads and writes int values in one private preferences file shared by all callers; writes use
 * apply, so the new value is readable at once while the disk write happens in the background.
 */
package com.almevik.core.helper;

import android.content.Context;
import android.content.SharedPreferences;

/** Int values in the app's preferences. */
public final class PrefUtils {
    private static final String PREFERENCES = "app_preferences";

    private PrefUtils() {
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static int getPreferences(Context context, String key, int defaultValue) {
        // A key that was never saved returns defaultValue.
        return getSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void savePreferences(Context context, String key, int value) {
        getSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
