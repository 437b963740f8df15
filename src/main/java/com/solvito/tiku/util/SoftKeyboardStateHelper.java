/*
 * Registers itself on the view's tree observer at construction, then on each layout measures how
 * far the visible frame stops short of the window bottom. Only a change of the open state reaches
 * listeners, so repeated layouts with the keyboard up send one opened call.
 */
package com.solvito.tiku.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches a view's layouts and tells when the soft keyboard opens, with its height in px, and
 * when it closes.
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final List<SoftKeyboardStateListener> listeners = new ArrayList<>();
    private final View rootView;
    private boolean isSoftKeyboardOpened;

    public SoftKeyboardStateHelper(View rootView) {
        this.rootView = rootView;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int windowHeight = rootView.getRootView().getHeight();
        // The part of the window below the visible frame is the keyboard's; anything under a
        // quarter of the window is a system bar, not a keyboard.
        int keyboardHeight = windowHeight - visible.bottom;
        // E.g. window 2000 px with visible bottom 1100: 900 > 500, so open; with visible bottom
        // 1900, 100 is not over 500, so closed.
        boolean open = keyboardHeight > windowHeight / 4;
        // The flag starts false, so a first layout without a keyboard sends nothing.
        if (open == isSoftKeyboardOpened) {
            return;
        }
        isSoftKeyboardOpened = open;
        // Iterating a copy lets a listener add listeners during the callback without a
        // ConcurrentModificationException.
        for (SoftKeyboardStateListener listener : new ArrayList<>(listeners)) {
            if (open) {
                listener.onSoftKeyboardOpened(keyboardHeight);
            } else {
                listener.onSoftKeyboardClosed();
            }
        }
    }
}
