/*
 * Adds its ProgressBar as a child on construction, so instances inflated from layout XML carry it
 * too.
 */
package com.dortefen.xinche.common

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.widget.ProgressBar

/**
 * A WebView with a thin horizontal progress bar along its top, driven by ProgressWebChromClient.
 */
class ProgressWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)

    init {
        // WebView is an AbsoluteLayout, so these params mean full width, 8 pixels high, placed at
        // x 0 and y 0.
        progressBar.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 8, 0, 0)
        addView(progressBar)
    }
}
