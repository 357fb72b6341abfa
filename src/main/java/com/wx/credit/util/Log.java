/*
 * Writes each message at error level under the fixed tag "credit".
 */
package com.wx.credit.util;

public class Log {
    private static final String TAG = "credit";

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
