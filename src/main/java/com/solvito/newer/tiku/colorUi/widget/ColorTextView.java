/*
 * Lets a text view's top icon follow the active theme: a caller passes a theme attribute, and the
 * drawable it resolves to replaces the top compound drawable.
 */
package com.solvito.newer.tiku.colorUi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose top drawable comes from the current theme.
 */
public class ColorTextView extends TextView {

    public ColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets as top drawable the drawable that the theme gives the attr. */
    public void setDrawTop(int attr) {
        TypedArray array = getContext().getTheme().obtainStyledAttributes(new int[]{attr});
        Drawable top = array.getDrawable(0);
        // The drawable outlives the recycled array; a theme lacking attr gives null and clears the
        // top icon.
        array.recycle();
        setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
    }
}
