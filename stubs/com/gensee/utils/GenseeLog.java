/*
 * Stand-in for Gensee's SDK (not available here): its log, written to Android's log.
 */
package com.gensee.utils;

import android.util.Log;

public class GenseeLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
