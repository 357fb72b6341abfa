/*
 * Process-wide singleton holding the service base URL, a few API paths and the list of open pages.
 */
package com.wx.credit.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Const {
    /**
     * 服务地址：系统属性 moneycredit.url，未设置时用正式地址
     */
    public static final String URL_PROPERTY = "moneycredit.url";
    public static final String DEFAULT_URL = "http://203.0.113.10:8080/moneycredit-service/";

    private static Const instance;

    public String BASE_URL;

    public String sendSmsCode = "user/sendSmsCode";
    public String upFile = "file/upFile";
    public String signIn = "user/signIn";

    // 打开着的页面
    public List<Activity> arrayList = new ArrayList<>();

    public static Const getInstance() {
        if (instance == null) {
            instance = new Const();
        }
        // Re-read on every getInstance call, so a property set later, as AppTestBase sets it
        // before each test, takes effect.
        instance.BASE_URL = System.getProperty(URL_PROPERTY, DEFAULT_URL);
        return instance;
    }
}
