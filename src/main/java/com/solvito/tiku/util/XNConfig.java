/*
 * Starts XNChatActivity above the given activity with a plain explicit Intent and no extras.
 */
package com.solvito.tiku.util;

import android.app.Activity;
import android.content.Intent;

import stub.xn.XNChatActivity;

/**
 * Entry to the XN customer-service chat.
 */
public class XNConfig {

    public static void StartXNActivity(Activity activity) {
        activity.startActivity(new Intent(activity, XNChatActivity.class));
    }
}
