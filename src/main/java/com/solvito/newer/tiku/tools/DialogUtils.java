/*
 * Builds a two-button dialog and shows it inside the constructor, so a caller keeps the object
 * only to recolor buttons afterwards. Both buttons share one click handler that dismisses and, for
 * the positive one, calls the listener; closing by back never reaches the listener.
 */
package com.solvito.newer.tiku.tools;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.solvito.newer.tiku.inter.OnDialogListener;
import com.solvito.wantiku.R;

/**
 * Message dialog with two buttons that shows itself when constructed: buttons[0] only closes it,
 * buttons[1] calls onRightButton and closes it.
 */
public class DialogUtils extends Dialog implements View.OnClickListener {

    private final OnDialogListener mListener;
    private final TextView mNegative;
    private final TextView mPositive;

    /**
     * @param type       the dialog's kind; 2, the only one the screens use, is this two-button one
     * @param cancelable whether back closes it
     */
    public DialogUtils(Activity activity, int type, String message, String title, String[] buttons,
                       boolean cancelable, OnDialogListener listener) {
        super(activity, R.style.dialog);
        mListener = listener;
        setContentView(R.layout.dialog_utils);
        setCancelable(cancelable);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
        mNegative = findViewById(R.id.btn_negative);
        mPositive = findViewById(R.id.btn_positive);
        // buttons needs at least two entries; with fewer this throws before show() is reached.
        mNegative.setText(buttons[0]);
        mPositive.setText(buttons[1]);
        mNegative.setOnClickListener(this);
        mPositive.setOnClickListener(this);
        show();
    }

    public void setPostiveTextColor(int attr) {
        mPositive.setTextColor(themeColor(attr));
    }

    public void setNegativeTextColor(int attr) {
        mNegative.setTextColor(themeColor(attr));
    }

    /**
     * Resolves with references followed, so an attr naming a color resource yields its ARGB value;
     * an attr missing from the theme leaves data 0, which is fully transparent.
     */
    private int themeColor(int attr) {
        TypedValue value = new TypedValue();
        getContext().getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    @Override
    public void onClick(View v) {
        // Dismiss comes first, so the listener may open another dialog or screen with this one
        // already gone.
        dismiss();
        if (v == mPositive) {
            mListener.onRightButton();
        }
    }
}
