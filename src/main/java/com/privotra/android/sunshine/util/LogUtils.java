/*
 * Builds prefixed log tags and forwards debug and error messages to android.util.Log.
 */
package com.privotra.android.sunshine.util;

import android.util.Log;

/**
 * Log tags and log calls of the app.
 */
public class LogUtils {

    private static final String LOG_PREFIX = "sunshine_";
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static String makeLogTag(Class<?> cls) {
        String tag = LOG_PREFIX + cls.getSimpleName();
        // Tags are cut to 23 characters: sunshine_OpenWeatherJsonUtils (29) becomes
        // sunshine_OpenWeatherJso.
        return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
    }

    public static void LOGD(final String tag, String message) {
        Log.d(tag, message);
    }

    public static void LOGE(final String tag, String message) {
        Log.e(tag, message);
    }
}
