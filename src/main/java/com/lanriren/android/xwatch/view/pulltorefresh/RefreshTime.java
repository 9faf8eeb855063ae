/*
 * Stores and reads one string under key time in a private preferences file; reading before any
 * write returns an empty string, and apply writes in the background.
 */
package com.lanriren.android.xwatch.view.pulltorefresh;

import android.content.Context;

/**
 * Keeps the text of the last refresh time in preferences.
 */
public class RefreshTime {
    private static final String PREFS = "refresh_time";

    public static String getRefreshTime(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("time", "");
    }

    public static void setRefreshTime(Context context, String time) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("time", time).apply();
    }
}
