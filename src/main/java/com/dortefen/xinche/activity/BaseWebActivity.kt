/*
 * Opens a web page screen from the url and title extras that intentTo puts in; initView, run by
 * BaseActivity once the layout is set, shows the title, enables JavaScript, binds the progress
 * client and then loads the page.
 */
package com.dortefen.xinche.activity

import android.content.Context
import android.content.Intent
import android.webkit.WebViewClient
import android.widget.TextView
import com.dortefen.xinche.R
import com.dortefen.xinche.common.ProgressWebChromClient
import com.dortefen.xinche.common.ProgressWebView

/**
 * Shows one web page under its title, with a progress bar that follows the load.
 */
class BaseWebActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_base_web
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_web_title).text = intent.getStringExtra("title")
        val webView: ProgressWebView = findViewById(R.id.wv_common)
        webView.settings.javaScriptEnabled = true
        // With a WebViewClient set, links the page follows load inside this WebView instead of
        // being handed to another app.
        webView.webViewClient = WebViewClient()
        ProgressWebChromClient().bindProgressWebView(webView)
        webView.loadUrl(intent.getStringExtra("url"))
    }

    companion object {
        @JvmStatic
        fun intentTo(url: String, title: String, context: Context) {
            val intent = Intent(context, BaseWebActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }
}
