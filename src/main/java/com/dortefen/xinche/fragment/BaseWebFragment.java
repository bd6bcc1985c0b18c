/*
 * Gives web fragments a fixed order: BaseFragment's onCreateView runs initView first, then
 * onViewCreated calls loadData, so the WebView is found and set up before anything loads.
 */
package com.dortefen.xinche.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dortefen.xinche.common.ProgressWebChromClient;

/**
 * A fragment around a WebView: initWebView sets it up, loadData runs once the view is made.
 */
public abstract class BaseWebFragment extends BaseFragment {

    /**
     * A subclass calls this itself, before loadData, so the first load already has these settings
     * and the progress bar.
     */
    protected void initWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        new ProgressWebChromClient().bindProgressWebView(webView);
    }

    protected abstract void loadData();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }
}
