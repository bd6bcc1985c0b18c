/*
 * Hosts one WebView tab whose start page is picked by the integer "index" argument (0, 1 or 2),
 * each a fixed URL with the stored "Cid" string appended. initView wires the views and the retry
 * action, and loadData picks the URL and title, loads it, and installs the clients that drive the
 * page-state layout, back button and title bar. The back button steps back through WebView history
 * and is hidden while the tab's own start page loads. When the tab becomes visible again,
 * setUserVisibleHint reloads the start page if the WebView has moved elsewhere.
 */
package com.dortefen.xinche.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortefen.ercar.utils.SPUtils;
import com.dortefen.xinche.R;
import com.dortefen.xinche.view.PageStateLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 加载webview的fragment
 */
public class WebFragment extends BaseWebFragment implements View.OnClickListener {
    /**
     * Stays null until initView runs, which is why setUserVisibleHint checks it before use.
     */
    private WebView mWebView = null;
    private ImageView ivBack;
    /**
     * Tab position read from the arguments; 0, 1 and 2 each select a start URL and title, and any
     * other value leaves the URL empty and the title unchanged.
     */
    private int index;
    private TextView webTitle;
    private PageStateLayout mPageStateLayout;
    private Handler mhandler;

    public WebFragment() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_page;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void initView(View view) {
        // Needs a non-null arguments Bundle; a missing "index" key reads as 0, so the tab falls
        // back to the first start page.
        index = getArguments().getInt("index");
        webTitle = view.findViewById(R.id.tv_web_title);
        ivBack = view.findViewById(R.id.iv_back);

        mPageStateLayout = view.findViewById(R.id.page_layout);
        mPageStateLayout.setContentView(R.layout.layout_xinche_web);
        // Tapping the error page retries by running all of loadData again, which reloads the start
        // URL and reinstalls both clients.
        mPageStateLayout.setOnPageErrorClickListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                loadData();
                return null;
            }
        });

        mWebView = view.findViewById(R.id.wv_common);
        initWebView(mWebView);
        ivBack.setOnClickListener(this);
    }

    /**
     * 显示Loading
     */
    private void showLoading() {
        mPageStateLayout.setPage(PageStateLayout.PageState.STATE_LOADING);
    }

    @Override
    protected void loadData() {
        // Each start URL is a fixed prefix plus the stored "Cid" string; for example index 1 with
        // Cid "123" loads the car page URL ending in "58app_cid=123".
        String url = "";
        switch (index) {
            case 0:
                webTitle.setText("58车");
                url = "https://m.autosite.example/app/index.html?from=app.001097&58app_cid="
                        + SPUtils.INSTANCE.getString("Cid");
                break;
            case 1:
                webTitle.setText("找车");
                url = "https://m.autosite.example/app/car/?from=app.001097&58app_cid="
                        + SPUtils.INSTANCE.getString("Cid");
                break;
            case 2:
                webTitle.setText("新车优惠");
                url = "https://m.autosite.example/app/pricescreen.html?from=app.001097&58app_cid="
                        + SPUtils.INSTANCE.getString("Cid");
                break;
            default:
                break;
        }

        mWebView.loadUrl(url);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The three start pages keep the fixed titles that loadData sets even when the
                // page reports its own, and any other page shows its reported title; matching is
                // by prefix, so a start page with any Cid value still counts.
                if (view.getUrl().startsWith("https://m.autosite.example/app/index.html?from=app.001097&58app_cid=")) {
                    webTitle.setText("58车");
                } else if (view.getUrl().startsWith("https://m.autosite.example/app/car/?from=app.001097&58app_cid=")) {
                    webTitle.setText("找车");
                } else if (view.getUrl()
                        .startsWith("https://m.autosite.example/app/pricescreen.html?from=app.001097&58app_cid=")) {
                    webTitle.setText("新车优惠");
                } else {
                    webTitle.setText(title);
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links open the phone dialer instead of loading; returning true stops the
                // WebView from handling them, while false lets every other URL load in place.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Any certificate error cancels the load rather than proceeding.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Network images are unblocked at both start and finish of each page, so images
                // load even if blocking was turned on earlier.
                mWebView.getSettings().setBlockNetworkImage(false);
                // Every navigation, including link clicks inside the page, shows the loading
                // state; onPageFinished switches it back to success.
                showLoading();
                // The back button is invisible but keeps its space only on the tab's own start
                // page, and is visible on any page reached from it.
                switch (index){
                    case 0:
                        if (url.startsWith("https://m.autosite.example/app/index.html?from=app.001097&58app_cid=")){
                            ivBack.setVisibility(View.INVISIBLE);
                        }else {
                            ivBack.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        if (url.startsWith("https://m.autosite.example/app/car/?from=app.001097&58app_cid=")){
                            ivBack.setVisibility(View.INVISIBLE);
                        }else {
                            ivBack.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        if (url.startsWith("https://m.autosite.example/app/pricescreen.html?from=app.001097&58app_cid=")){
                            ivBack.setVisibility(View.INVISIBLE);
                        }else {
                            ivBack.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mWebView.getSettings().setBlockNetworkImage(false);
                mPageStateLayout.setPage(PageStateLayout.PageState.STATE_SUCCEED);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // With no history left the button hides itself instead of leaving the fragment;
                // the next page start shows it again unless that page is the start page.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    ivBack.setVisibility(View.GONE);
                }
                break;
        }
    }

    public WebView getmWebView() {
        return mWebView;
    }

    /**
     * Resets the title bar to the tab's fixed name without touching the loaded page; indexes
     * outside 0 to 2 leave it unchanged.
     */
    public void setWebTitle() {
        switch (index) {
            case 0:
                webTitle.setText("58车");
                break;
            case 1:
                webTitle.setText("找车");
                break;
            case 2:
                webTitle.setText("新车优惠");
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only once the WebView exists and the tab becomes visible; it sends the tab back to
        // its start page if the user navigated away, and leaves a loaded start page alone so it is
        // not reloaded.
        if (mWebView != null && isVisibleToUser) {
            switch (index) {
                case 0:
                    if (!mWebView.getUrl()
                            .startsWith("https://m.autosite.example/app/index.html?from=app.001097&58app_cid=")) {
                        mWebView.loadUrl("https://m.autosite.example/app/index.html?from=app.001097&58app_cid="
                                + SPUtils.INSTANCE.getString("Cid"));
                    }
                    break;
                case 1:
                    if (!mWebView.getUrl().startsWith("https://m.autosite.example/app/car/?from=app.001097&58app_cid=")) {
                        mWebView.loadUrl("https://m.autosite.example/app/car/?from=app.001097&58app_cid="
                                + SPUtils.INSTANCE.getString("Cid"));
                    }
                    break;
                case 2:
                    if (!mWebView.getUrl()
                            .startsWith("https://m.autosite.example/app/pricescreen.html?from=app.001097&58app_cid=")) {
                        mWebView.loadUrl("https://m.autosite.example/app/pricescreen.html?from=app.001097&58app_cid="
                                + SPUtils.INSTANCE.getString("Cid"));
                    }
                    break;
            }
        }
    }

}
