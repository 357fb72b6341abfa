/*
 * Acts as a splash screen that waits one second and then routes the user. If phoneNumber and pwd
 * are both saved in the "local" preferences, it sends a LoginRequest that replies through
 * MyHandler with what 1. pageLoginRequest then saves the token and opens MainActivity, or shows
 * the error and moves to LoginActivity after another second. Without saved credentials, it opens
 * WelcomeGuideActivity while the first_open flag reads false, and LoginActivity otherwise.
 */
package com.wx.credit.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;

import com.wx.credit.R;
import com.wx.credit.application.CommonApplication;
import com.wx.credit.portal.LoginRequest;
import com.wx.credit.util.CommonUtil;
import com.wx.credit.util.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

    @Override
    public void initView() {
        setContentView(R.layout.activity_welcome);
        // initData posts its delayed tasks on this handler and passes it to LoginRequest, so it
        // must exist before initData runs.
        handler = new MyHandler();
    }



    @Override
    public void initData() {
        SharedPreferences sp = getSharedPreferences("local",MODE_PRIVATE);
        final String phoneNumber = sp.getString("phoneNumber",null);
        final String pwd = sp.getString("pwd",null);
        // Auto-login happens only when both values are saved; if either is missing, the
        // guide-or-login path runs instead.
        if(phoneNumber != null && pwd !=null){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoginRequest lr = new LoginRequest(handler,1,phoneNumber,pwd);
                    lr.sendRequest();
                }
            }, 1000);
        }else{
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A false first_open flag sends the user to the guide screen; once it reads
                    // true, the user goes straight to login.
                    if (!SpUtils.getBoolean(WelcomeActivity.this,"first_open")){
                        Intent intent = new Intent(activity,WelcomeGuideActivity.class);
                        startActivity(intent);
                        finish();
                    }else {
                        Intent intent = new Intent(activity,LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }

                }
            }, 1000);
        }


    }

    public void pageLoginRequest(String resultStr){
        try {
            JSONObject resultJson = new JSONObject(resultStr);
            // Any non-zero resultFlag is a failed login; the message stays visible for one second
            // before the switch to LoginActivity.
            if(resultJson.getInt("resultFlag") != 0){
                CommonUtil.getInstance().showDialog(activity,resultJson.getString("resultMsg"));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity,LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 1000);

            }else{
                // The token is kept on the application singleton so it outlives this finished
                // activity.
                CommonApplication.getInstance().token=resultJson.getString("token");
                Intent intent = new Intent(activity,MainActivity.class);
                startActivity(intent);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public class MyHandler extends CommonHandler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // 1 is the what value handed to LoginRequest in initData, and the reply arrives
                // under the "result" key of the message bundle.
                case 1:   // login request

                    pageLoginRequest(msg.getData().getString("result"));
                    break;
            }

        }
    }

}
