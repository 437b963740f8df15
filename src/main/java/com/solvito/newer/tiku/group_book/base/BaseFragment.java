/*
 * Fragments extending this class only name a layout; onCreateView inflates it against the
 * container and passes the root to initWidget before returning it.
 */
package com.solvito.newer.tiku.group_book.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates the layout that a subclass names and hands its root to initWidget.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View root = inflater.inflate(getContentLayoutId(), container, false);
        initWidget(root);
        return root;
    }

    protected abstract int getContentLayoutId();

    protected void initWidget(View root) {
    }
}
