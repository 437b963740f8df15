/*
 * Static helpers whose only state is one thread pool, shared by every background task the app
 * hands it.
 */
package com.solvito.tiku.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Utils {

    /**
     * A cached pool makes a thread when none is idle and drops threads idle for 60 s, so tasks run
     * in parallel, not in order.
     */
    private static final ExecutorService TASKS = Executors.newCachedThreadPool();

    /** Runs the task off the UI thread. */
    public static void executeTask(Runnable task) {
        TASKS.execute(task);
    }

    /** Turns full-width characters into their half-width forms. */
    public static String ToDBC(String input) {
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
                // E.g. U+FF21, full-width A, minus 0xFEE0 is U+0041 'A'.
                chars[i] = (char) (chars[i] - 0xFEE0);
            }
        }
        return new String(chars);
    }

    /** Whether the QQ client is installed. */
    public static boolean isQQClientAvailable(Context context) {
        try {
            // An absent package throws NameNotFoundException, which is read as not installed.
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
