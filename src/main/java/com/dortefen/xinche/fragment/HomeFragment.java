/*
 * Shows a web page whose URL and title come from the fragment arguments under "URL" and "title",
 * read in loadData after initView has found the views. The back icon steps the WebView back when
 * it has history. When there is no history, the icon itself is hidden. The static clickBack steps
 * back on the Back key.
 */
package com.dortefen.xinche.fragment;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortefen.xinche.R;
import com.dortefen.xinche.common.ProgressWebView;

public class HomeFragment extends BaseWebFragment implements View.OnClickListener {


    /**
     * Static, so it is shared by every instance. clickBack steps back on the view of whichever
     * instance ran initView last.
     */
    private static ProgressWebView mProgressWebView;
    public String mUrl;
    private String titleIntent;
    private TextView webTitle;
    private ImageView webImage;



    @Override
    public int getLayoutResId() {
        return R.layout.fragment_page;
    }

    @Override
    public void initView(View view) {
        webTitle = view.findViewById(R.id.tv_web_title);
        mProgressWebView = view.findViewById(R.id.wv_common);
        initWebView(mProgressWebView);
        webImage = view.findViewById(R.id.iv_back);
        webImage.setOnClickListener(this);

    }

    @Override
    protected void loadData() {
        // getArguments returns null when no arguments were set, and this line then throws, so
        // callers must supply a Bundle.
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
        // Returns true for every key code, whether or not a back step happened.
        return true;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:  //点击返回按钮时判断webview能否回退 如果不能立即隐藏
                if (mProgressWebView.canGoBack()) {
                    webImage.setVisibility(View.VISIBLE);
                    if (mProgressWebView.canGoBack()) {
                        mProgressWebView.goBack();
                    }
                } else {
                    // Once hidden, the icon can no longer be tapped, so nothing in this class
                    // makes it visible again.
                    webImage.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

}
