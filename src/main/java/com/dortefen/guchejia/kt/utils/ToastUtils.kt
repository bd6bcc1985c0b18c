/*
 * Wraps Android Toast for quick messages, shown either at the default position or centred on
 * screen, with one centred variant that uses the long duration instead of the short one.
 */
package com.dortefen.guchejia.kt.utils

import android.content.Context
import android.view.Gravity
import android.widget.Toast

object ToastUtils {
    /**
     * 居中短时间显示Toast
     *
     * @param context
     * @param msg
     */
    fun showCenToast(context: Context, msg: String) {
        val toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT)
        // Gravity.CENTER with zero x and y offsets puts the toast in the middle of the screen
        // rather than at its default spot.
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    /**
     * 居中短时间显示Toast
     *
     * @param context
     * @param resId
     */
    fun showCenToast(context: Context, resId: Int) {
        // The id is resolved to text first; an id that is not a string resource makes getString
        // throw Resources.NotFoundException.
        val content = context.resources.getString(resId)
        val toast = Toast.makeText(context, content, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    /**
     * 短时间显示Toast
     *
     * @param context
     * @param msg
     */
    fun showToast(context: Context, msg: String) {
        val toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT)
        toast.show()
    }

    /**
     * 居中长时间显示Toast
     *
     * @param context
     * @param msg
     */
    fun showCenToastLong(context: Context, msg: String) {
        val toast = Toast.makeText(context, msg, Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
