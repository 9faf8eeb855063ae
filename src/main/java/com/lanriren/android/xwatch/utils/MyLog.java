/*
 * Passes error messages unchanged to Android's Log.e under the given tag.
 */
package com.lanriren.android.xwatch.utils;

import android.util.Log;

public class MyLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
