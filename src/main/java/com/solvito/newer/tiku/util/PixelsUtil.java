/*
 * Converts dp to px using the display density.
 */
package com.solvito.newer.tiku.util;

import android.content.Context;

public class PixelsUtil {

    /** dp to px, rounded away from zero so that dip2px(-x) is -dip2px(x). */
    public static int dip2px(Context context, int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // E.g. 25 dp at density 1.5: 37.5 + 0.5 = 38 after truncation.
        return (int) (dpValue * scale + (dpValue < 0 ? -0.5f : 0.5f));
    }
}
