/*
 * Subclasses supply the layout resource and override the two hooks. The root view is kept so
 * getViewById can find children from either hook.
 */
package com.misarel.hei.android.view.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A screen with one layout: inflated, then initView, then initData.
 */
public abstract class BaseFragment extends Fragment {

    private View rootView;

    protected abstract int initLayoutRes();

    protected void initView() {
    }

    protected void initData() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        rootView = inflater.inflate(initLayoutRes(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    /**
     * The view with this id in the screen's layout, or null.
     */
    protected <T extends View> T getViewById(int id) {
        // Returns null until onCreateView has stored the root view.
        return rootView == null ? null : rootView.findViewById(id);
    }
}
