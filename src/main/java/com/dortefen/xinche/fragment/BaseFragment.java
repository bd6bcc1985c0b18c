/*
 * Base for fragments whose view is a single layout; subclasses set it up in initView instead of
 * overriding onCreateView.
 */
package com.dortefen.xinche.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates getLayoutResId() and hands the view to initView.
 */
public abstract class BaseFragment extends Fragment {

    public abstract int getLayoutResId();

    public void initView(View view) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        // Runs before onCreateView returns, so getView() is still null here; initView must use the
        // view it is passed.
        initView(view);
        return view;
    }
}
