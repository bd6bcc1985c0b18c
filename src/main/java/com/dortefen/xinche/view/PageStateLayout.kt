/*
 * Starts with only a hidden, centered ProgressBar; setContentView inflates the page under it, and
 * each setPage call flips both views' visibility together.
 */
package com.dortefen.xinche.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * Holds a page's content and a loading view over it; setPage shows the one for the state.
 */
class PageStateLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    enum class PageState {
        STATE_LOADING, STATE_SUCCEED
    }

    val loadingView = ProgressBar(context)

    private var contentView: View? = null

    private var onPageErrorClick: (() -> Unit)? = null

    init {
        addView(loadingView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // Hidden until the first setPage, so a new layout shows its content rather than a spinner.
        loadingView.visibility = View.GONE
    }

    fun setContentView(layoutId: Int) {
        contentView = LayoutInflater.from(context).inflate(layoutId, this, false)
        // Index 0 puts the content below the loading view, which was added first, so the spinner
        // draws on top.
        addView(contentView, 0)
    }

    fun setOnPageErrorClickListener(listener: () -> Unit) {
        onPageErrorClick = listener
    }

    fun setPage(state: PageState) {
        val loading = state == PageState.STATE_LOADING
        loadingView.visibility = if (loading) View.VISIBLE else View.GONE
        // INVISIBLE, not GONE, keeps the content's measured size while loading; before
        // setContentView this line does nothing.
        contentView?.visibility = if (loading) View.INVISIBLE else View.VISIBLE
    }
}
