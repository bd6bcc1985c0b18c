/*
 * Shows a web page whose URL and title come from the fragment arguments under the keys "URL" and
 * "title". loadData reads them and needs initView to have found the title view and the web view
 * first. Both the back icon and the static clickBack step the WebView back one page when it has
 * history.
 */
package com.dortefen.xinche.fragment;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dortefen.xinche.R;
import com.dortefen.xinche.common.ProgressWebView;

public class FindCheFragment extends BaseWebFragment implements View.OnClickListener{


    /**
     * Static, so it is shared by every instance. clickBack and onClick act on whichever instance
     * ran initView last.
     */
    private static ProgressWebView mProgressWebView;
    public String mUrl;
    private String titleIntent;
    private TextView webTitle;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_page;
    }

    @Override
    public void initView(View view) {
        webTitle = view.findViewById(R.id.tv_web_title);
        mProgressWebView = view.findViewById(R.id.wv_common);
        initWebView(mProgressWebView);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // Arguments must be set before loading, because getArguments returns null when none were
        // given and this line would then throw.
        mUrl = getArguments().getString("URL");
        titleIntent = getArguments().getString("title");
        webTitle.setText(titleIntent);
        mProgressWebView.loadUrl(mUrl);
    }

    //android 按返回键判断能否倒退
    public static boolean clickBack(int keycode, KeyEvent event) {
        if (keycode == KeyEvent.KEYCODE_BACK && mProgressWebView.canGoBack()) {
            mProgressWebView.goBack();
        }
        // Returns true for every key code, including when the view had no page to go back to.
        return true;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                if (mProgressWebView.canGoBack()) {
                    mProgressWebView.goBack();
                }
                break;
            default:
                break;
        }
    }

}
