/*
 * Settings screen whose logout action removes the saved phone number and password, clears the
 * in-memory token, closes the other tracked activities and opens the login screen.
 */
package com.wx.credit.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.wx.credit.R;
import com.wx.credit.application.CommonApplication;
import com.wx.credit.util.Const;

import java.util.ArrayList;

public class SettingActivity extends BaseActivity {

    @Override
    public void initView() {
        setContentView(R.layout.activity_setting);
        setTitleName("设置");
    }

    public void pageLogout(View view) {
        getSharedPreferences("local", MODE_PRIVATE).edit().remove("phoneNumber").remove("pwd").apply();
        CommonApplication.getInstance().token = null;
        // The loop walks a copy of the shared list so the list itself is not iterated while it
        // changes. This activity is skipped here and finished last, after LoginActivity has been
        // started.
        for (Activity a : new ArrayList<>(Const.getInstance().arrayList)) {
            if (a != this) {
                a.finish();
            }
        }
        Const.getInstance().arrayList.clear();
        startActivity(new Intent(activity, LoginActivity.class));
        finish();
    }
}
