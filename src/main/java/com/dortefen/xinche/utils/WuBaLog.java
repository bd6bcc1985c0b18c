/*
 * Sends info logs under one fixed tag, so filtering logcat by that tag shows them all.
 */
package com.dortefen.xinche.utils;

import android.util.Log;

public class WuBaLog {

    private static final String TAG = "xinche";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
