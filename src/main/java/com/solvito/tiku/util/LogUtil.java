/*
 * Release builds skip Log.d, but callers still build the message and do any work inside it.
 */
package com.solvito.tiku.util;

import android.util.Log;

import com.solvito.wantiku.BuildConfig;

public class LogUtil {

    /** Logs only in debug builds. */
    public static void print(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, msg);
        }
    }
}
