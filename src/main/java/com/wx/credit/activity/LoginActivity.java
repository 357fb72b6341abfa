/*
 * Signs the user in. pageLogin checks the lengths of the trimmed phone number and password, then
 * sends a LoginRequest with the password passed through CommonUtil's encryption, and MyHandler
 * hands the code-1 reply to pageLoginRequest. On a zero resultFlag, the phone number and encrypted
 * password are saved to the private "local" preferences, the returned token is kept on the
 * application instance, and MainActivity replaces this screen. A nonzero flag shows the server's
 * message instead. The register and forgot-password buttons only open their own screens.
 */
package com.wx.credit.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.wx.credit.R;
import com.wx.credit.application.CommonApplication;
import com.wx.credit.portal.LoginRequest;
import com.wx.credit.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    // 账号
    EditText etPhoneNumber;

    // 密码
    EditText etPwd;

    @Override
    public void initView() {
        setContentView(R.layout.activity_login);
        // The handler must exist before pageLogin builds the request, since the reply is posted
        // back through it.
        handler = new MyHandler();
        etPhoneNumber = (EditText) this.findViewById(R.id.etPhoneNumber);
        etPwd = (EditText) this.findViewById(R.id.etPwd);
    }

    @Override
    public void initData() {
    }

    public void pageLogin(View view) {
        String pPhoneNumber = etPhoneNumber.getText().toString().trim();
        // Only the length is checked: after trimming, anything other than exactly 11 characters,
        // such as a 10-character entry, is rejected before any request is sent.
        if (pPhoneNumber.length() != 11) {
            CommonUtil.getInstance().showMessage(activity, "请输入正确的手机号");
            return;
        }

        String pPwd = etPwd.getText().toString().trim();
        // Likewise, the password must be exactly six characters after trimming.
        if (pPwd.length() != 6) {
            CommonUtil.getInstance().showMessage(activity, "请输入正确的密码");
            return;
        }

        showProgressDialogNoCancel("登录中");
        LoginRequest lr = new LoginRequest(handler, 1, pPhoneNumber, CommonUtil.getInstance().encryption(pPwd));
        lr.sendRequest();
    }


    /**
     * 注册
     */
    public void pageRegister(View view) {
        Intent intent = new Intent(activity, RegistStepOneActivity.class);
        startActivity(intent);
    }

    /**
     * 忘记密码
     */
    public void pageForgotPwd(View view) {
        Intent intent = new Intent(activity, ForgotPwdActivity.class);
        startActivity(intent);
    }

    public void pageLoginRequest(String resultStr) {
        try {
            JSONObject resultJson = new JSONObject(resultStr);
            int resultFlag = resultJson.getInt("resultFlag");
            if (resultFlag != 0) {
                CommonUtil.getInstance().showDialog(activity, resultJson.getString("resultMsg"));
            } else {// ok
                SharedPreferences mSharedPreferences = getSharedPreferences("local", MODE_PRIVATE);
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString("phoneNumber", etPhoneNumber.getText().toString().trim());
                editor.putString("pwd", CommonUtil.getInstance().encryption(etPwd.getText().toString()));
                // commit writes synchronously, so the saved credentials are stored before
                // MainActivity starts.
                editor.commit();
                CommonApplication.getInstance().token = resultJson.getString("token");
                Intent intent = new Intent(activity, MainActivity.class);
                startActivity(intent);
                // Finishing removes the login screen from the back stack, so pressing back in
                // MainActivity does not return here.
                finish();

            }
        } catch (JSONException e) {
            // A malformed reply is only logged, and no message is shown.
            e.printStackTrace();
        }
    }

    public class MyHandler extends CommonHandler {
        public MyHandler() {
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle;
            String resultStr;
            int what = msg.what;
            switch (what) {
                case 1:
                    bundle = msg.getData();
                    resultStr = bundle.getString("result");
                    pageLoginRequest(resultStr);
                    break;
                default:
                    break;
            }
        }
    }
}
