/*
 * Shows a toast at once; Toast requires calling it on a thread with a Looper.
 */
package com.solvito.tiku.view;

import android.content.Context;
import android.widget.Toast;

public class MyToast {

    /** duration: Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
