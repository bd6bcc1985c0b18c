package com.dortefen.xinche.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet

/**
 * The main screen's pager, whose pages the tabs select.
 */
class ViewPagerSlide(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs)
