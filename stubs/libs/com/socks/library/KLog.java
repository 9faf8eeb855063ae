// Stand-in for KLog (com.socks.library), a logging helper: logs through android.util.Log.
package com.socks.library;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KLog {

    private static final String TAG = "KLog";
    private static boolean showLog = true;

    public static void init(boolean isShowLog) {
        showLog = isShowLog;
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (showLog) {
            // msg is logged bare; KLog prefixes the calling class, method and line.
            Log.e(tag, msg);
        }
    }

    // JSON is logged indented; any other text as it is.
    public static void json(String json) {
        if (!showLog) {
            return;
        }
        String text = json;
        try {
            text = json.trim().startsWith("[") ? new JSONArray(json).toString(4) : new JSONObject(json).toString(4);
        } catch (JSONException e) {
            // not JSON
        }
        Log.d(TAG, text);
    }
}
