/*
 * Overrides setTitle to write into the layout's text view instead of the window title, so the
 * standard method sets the loading text; the view is found once, after setContentView.
 */
package com.solvito.tiku.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.solvito.wantiku.R;

/**
 * Loading dialog; its title is the text that it shows.
 */
public class MyDialog extends Dialog {

    private final TextView mTitle;

    public MyDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_loading);
        mTitle = findViewById(R.id.text_loading_title);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }
}
