/*
 * First registration step: the user enters a phone number, requests an SMS code for it, and then
 * passes the account, code and password on to RegistStepTwoActivity. The code button's label also
 * holds the countdown state. The idle label means a new request may go out, and a numeric label
 * means a 60-second countdown is running. pageAccount records which number the code was sent to,
 * and jumpNext will not proceed until that value is set and matches the current input.
 */
package com.wx.credit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wx.credit.R;
import com.wx.credit.net.MyCallBack;
import com.wx.credit.net.XUtil;
import com.wx.credit.util.CommonUtil;
import com.wx.credit.util.Const;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_regist_step_one)
public class RegistStepOneActivity extends BaseActivity {

    @ViewInject(R.id.tvTitle)
    TextView tvTitle;

    @ViewInject(R.id.etAccount)
    EditText etAccount;
    @ViewInject(R.id.etVercode)
    EditText etVercode;
    @ViewInject(R.id.etPwd)
    EditText etPwd;
    @ViewInject(R.id.bGetCode)
    Button bGetCode;

    /**
     * Phone number of the last successful code request. It stays null until getCode succeeds, and
     * jumpNext compares it with the current input.
     */
    String pageAccount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and the @Event handler, so tvTitle is null until this runs.
        x.view().inject(this);

        tvTitle.setText("注册");
    }


    @Event(value = {R.id.bGetCode, R.id.next}, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.bGetCode:
                // While a countdown runs, the label is numeric, so clicks are ignored; only the
                // idle label lets a new request go out.
                if (bGetCode.getText().toString().equals("获取验证码")) {
                    // Only the length is checked, so any 11 characters pass.
                    if (etAccount.getText().toString().trim().length() != 11) {
                        CommonUtil.getInstance().showMessage(activity, "手机号不正确，请输入正确的手机号");
                    } else {
                        getCode();
                    }
                }
                break;
            case R.id.next:
                jumpNext();
                break;
            default:
                break;
        }
    }

    public void getCode() {
        String url = Const.getInstance().BASE_URL + Const.getInstance().sendSmsCode;
        Map<String, Object> map = new HashMap<>();

        showProgressDialog(" ");
        map.put("msgType", "10");
        map.put("phoneNumber", etAccount.getText().toString().trim());

        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String resultStr) {
                super.onSuccess(resultStr);

                closeProgressDialog();
                JSONObject resultJson = null;
                try {
                    resultJson = new JSONObject(resultStr);
                    // A nonzero resultFlag is a server-reported failure, and its resultMsg is
                    // shown in a dialog.
                    if (resultJson.getInt("resultFlag") != 0) {   //有错误
                        CommonUtil.getInstance().showDialog(activity, resultJson.getString("resultMsg"));
                    } else {   //获取验证码成功

                        CommonUtil.getInstance().showMessage(activity, resultJson.getString("resultMsg"));

                        // The number is recorded only on success, so jumpNext can check that the
                        // code belongs to the number being registered.
                        pageAccount = etAccount.getText().toString().trim();
                        // Seeding the label with "60" starts the countdown, because pageCountDown
                        // reads the label back as its counter.
                        bGetCode.setText("60");
                        pageCountDown();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtil.getInstance().showDialog(activity, "系统忙，请稍后重试…");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                closeProgressDialog();
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * Counts down once a second by posting a delayed task that writes val-1 and calls back in.
     * Trace from "1": after 1 s the label is "0", the recursive call sees 0 and restores the idle
     * label. Starting from "60", the button is usable again after 60 seconds.
     */
    public void pageCountDown() {

        if (!bGetCode.getText().toString().trim().equals("获取验证码")) {
            // Parsing is safe here only because this code writes nothing but digits or the idle
            // label to the button.
            final int val = Integer.valueOf(bGetCode.getText().toString());

            if (val == 0) {
                bGetCode.setText("获取验证码");
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bGetCode.setText("" + (val - 1));
                        pageCountDown();
                    }
                }, 1000);
            }
        }
    }


    /**
     * The checks run in order: phone length 11, a code has been requested, code length 4, password
     * length 6, phone equals pageAccount. The first failure shows a message and stops.
     */
    public void jumpNext() {
        String pAccount = etAccount.getText().toString().trim();
        if (pAccount.length() != 11) {
            CommonUtil.getInstance().showMessage(activity, "请输入正确的手机号");
        } else if (pageAccount == null || pageAccount.length() != 11) {
            CommonUtil.getInstance().showMessage(activity, "您还没有获取验证码");
        } else {

            String pVercode = etVercode.getText().toString().trim();
            if (pVercode.length() != 4) {
                CommonUtil.getInstance().showMessage(activity, "请输入正确的验证码");
            } else {

                // The password is not trimmed, so spaces count toward its six characters.
                String pPwd = etPwd.getText().toString();
                if (pPwd.length() != 6) {
                    CommonUtil.getInstance().showMessage(activity, "请输入正确的密码");
                } else if (!pAccount.equals(pageAccount)) {
                    CommonUtil.getInstance().showDialog(activity, "下发验证码的手机号和注册手机号不符.");
                } else {
                    Intent intent = new Intent(this, RegistStepTwoActivity.class);
                    intent.putExtra("pAccount", pAccount);
                    intent.putExtra("pVercode", pVercode);
                    intent.putExtra("pPwd", pPwd);

                    startActivity(intent);
                }
            }
        }
    }
}
