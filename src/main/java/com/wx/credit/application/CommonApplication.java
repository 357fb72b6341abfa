/*
 * Sets up the app process: creates a WeChat API handle, keeps itself as a static instance, and
 * starts xUtils (debug on) and Bugly crash reporting.
 */
package com.wx.credit.application;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.xutils.x;

public class CommonApplication extends Application {
    private IWXAPI api;
    public String token;
    public String deviceId;
    @Override
    public void onCreate() {
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID");
        super.onCreate();
        // Set during onCreate, so getInstance returns null until the process has created the
        // application.
        application = this;
        this.init();
        x.Ext.init(this);
        x.Ext.setDebug(true);
        CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID", false);
    }

    private static CommonApplication application;

    public void init() {

    }

    public static CommonApplication getInstance() {
        return application;
    }
}
