/*
 * Gives each tab page one lifecycle path: onAttach keeps the host activity, then onCreateView
 * inflates the subclass's layout and calls initView followed by initData on it.
 */
package com.cy.privatespace.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Base of the tab pages: inflates the page, then runs initView and initData in that order.
 */
public abstract class BaseFragment extends Fragment {
    protected Activity activity;
    protected Activity context;

    public abstract int getLayoutId();

    public abstract void initView(View root, Bundle savedInstanceState);

    public abstract void initData(Bundle savedInstanceState);

    @Override
    public void onAttach(@NonNull Context ctx) {
        super.onAttach(ctx);
        // The fragment is attached at this point, so requireActivity returns the host; both fields
        // point to the same activity.
        activity = requireActivity();
        context = activity;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(getLayoutId(), container, false);
        initView(root, savedInstanceState);
        // Runs after initView, so data loading can fill views that have already been found.
        initData(savedInstanceState);
        return root;
    }

    /**
     * Lets the page draw under the status bar when fitSystemWindows is false.
     */
    public void setupRootView(View root, boolean fitSystemWindows) {
        root.setFitsSystemWindows(fitSystemWindows);
    }
}
