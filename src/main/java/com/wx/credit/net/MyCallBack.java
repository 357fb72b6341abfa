/*
 * Base xUtils callback: it logs each result and, on error, shows a network-failure toast on the
 * most recently added activity in Const's list. Screens subclass it and call super so that this
 * logging and toast still happen.
 */
package com.wx.credit.net;

import android.app.Activity;

import com.wx.credit.util.CommonUtil;
import com.wx.credit.util.Const;
import com.wx.credit.util.Log;

import java.util.List;

import org.xutils.common.Callback;

public class MyCallBack<T> implements Callback.CommonCallback<T> {

    @Override
    public void onSuccess(T result) {
        Log.e("result~~" + result);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        Log.e("onError: " + ex);
        List<Activity> arrayList = Const.getInstance().arrayList;
        // With no tracked activity there is nothing to show the toast on, so the error is only
        // logged.
        if (!arrayList.isEmpty()) {
            CommonUtil.getInstance().showMessage(arrayList.get(arrayList.size() - 1), "网络异常，请稍候再试");
        }
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
