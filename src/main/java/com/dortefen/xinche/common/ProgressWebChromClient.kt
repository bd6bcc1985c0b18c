/*
 * Shows a WebView's page-load progress in its progress bar, so bindProgressWebView must run before
 * any progress arrives.
 */
package com.dortefen.xinche.common

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar

open class ProgressWebChromClient : WebChromeClient() {

    private lateinit var mProgressBar: ProgressBar

    fun bindProgressWebView(progressWebView: WebView) {
        // Only a ProgressWebView supplies the bar; for any other view mProgressBar stays
        // uninitialized and progress callbacks would throw.
        if (progressWebView is ProgressWebView) {
            mProgressBar = progressWebView.progressBar
        }
        progressWebView.webChromeClient = this
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        // Hides the bar at 100; a later lower value, such as 10 when a new page starts, shows it
        // again.
        if (newProgress == 100) {
            mProgressBar.visibility = View.GONE
        } else {
            if (mProgressBar.visibility == View.GONE) {
                mProgressBar.visibility = View.VISIBLE
            }
            mProgressBar.progress = newProgress
        }
        super.onProgressChanged(view, newProgress)
    }
}
