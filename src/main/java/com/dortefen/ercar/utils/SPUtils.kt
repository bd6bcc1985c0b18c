/*
 * Keeps the app's key-value data in one private SharedPreferences file; init must run before any
 * other call, and missing keys read back as "" or false.
 */
package com.dortefen.ercar.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's key-value store, one SharedPreferences file; init runs in CApplication.onCreate.
 */
object SPUtils {

    const val HAS_COME_APP = "has_come_app"

    /** JSON array of LauchBean: the splash ads that MainActivity cached. */
    const val launch_pictrue = "launch_pictrue"

    /**
     * Unset until init; touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var sp: SharedPreferences

    fun init(context: Context) {
        sp = context.getSharedPreferences("xinche", Context.MODE_PRIVATE)
    }

    fun getString(key: String): String? = sp.getString(key, "")

    fun putString(key: String, value: String) {
        // apply updates the in-memory values at once and writes the file in the background.
        sp.edit().putString(key, value).apply()
    }

    fun getBoolean(key: String): Boolean = sp.getBoolean(key, false)

    fun clearAll() {
        sp.edit().clear().apply()
    }
}
