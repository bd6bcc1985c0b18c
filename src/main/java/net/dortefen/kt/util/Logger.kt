package net.dortefen.kt.util

import android.util.Log

/**
 * Every message is written under the single tag "carapp".
 */
object Logger {
	private var level = 0

	// Debug output is only written at level 2 or above.
	fun log(msg: String?) {
        if (level < 2) {
            return
        }
        Log.d("carapp", msg)
    }
}
