/*
 * Shows the fixed FAVORABLEURL page in the wv_common WebView, set up through
 * BaseWebFragment.initWebView. loadData relies on initView having assigned mprogressWebView first.
 */
package com.dortefen.xinche.fragment;

import android.view.View;
import android.webkit.WebView;

import com.dortefen.xinche.R;

public class FavorableFragment extends BaseWebFragment {

    private WebView mprogressWebView;
    public static final String FAVORABLEURL = "https://apps.m.carprice.example/web/pricescreen.html ";

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_page;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        mprogressWebView = view.findViewById(R.id.wv_common);
        initWebView(mprogressWebView);
    }

    @Override
    protected void loadData() {
        mprogressWebView.loadUrl(FAVORABLEURL);
    }
}
