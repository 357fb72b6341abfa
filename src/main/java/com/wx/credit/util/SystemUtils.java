/*
 * Compares the device manufacturer with a fixed name, ignoring case.
 */
package com.wx.credit.util;

import android.os.Build;

public class SystemUtils {
    /**
     * 是否小米系统
     */
    public static boolean isMIUI() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
