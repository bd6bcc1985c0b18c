/*
 * Base screen: onCreate sets the subclass's layout from getLayoutId and only then calls initView,
 * so initView can already find the layout's views.
 */
package com.dortefen.xinche.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    open fun initView() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView()
    }
}
