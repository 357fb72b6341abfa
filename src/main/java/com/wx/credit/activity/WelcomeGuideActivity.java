/*
 * First-run guide: pageStart sets the "first_open" flag through SpUtils, opens the login screen
 * and closes the guide.
 */
package com.wx.credit.activity;

import android.content.Intent;
import android.view.View;

import com.wx.credit.R;
import com.wx.credit.util.SpUtils;

public class WelcomeGuideActivity extends BaseActivity {

    @Override
    public void initView() {
        setContentView(R.layout.activity_welcome_guide);
    }

    public void pageStart(View view) {
        SpUtils.putBoolean(this, "first_open", true);
        startActivity(new Intent(activity, LoginActivity.class));
        finish();
    }
}
