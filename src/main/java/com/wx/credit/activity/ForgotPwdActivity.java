/*
 * Drives a password-recovery screen: the user requests an SMS code for an 11-digit phone number,
 * then submits that code with a new password. Both network requests report back through MyHandler,
 * which sends message 1 to the SMS result and message 2 to the reset result. A successful SMS send
 * records the number in pageAccount and starts a 60-second countdown on the code button. The reset
 * is sent only when the entered number matches pageAccount, so the code request has to succeed
 * first, and a successful reset closes the activity.
 */
package com.wx.credit.activity;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wx.credit.R;
import com.wx.credit.portal.FindLoginPasswdRequest;
import com.wx.credit.portal.SendSmsCodeRequest;
import com.wx.credit.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPwdActivity extends BaseActivity{
    
    EditText etPhoneNumber;
    
    EditText etVercode;
    
    EditText etPwd;
    
    Button bGetCode;
    
    String pageAccount;
    
    @Override
    public void initView() {
        setContentView(R.layout.activity_forgotpwd);
        // handler must be set before any request is built, because both requests are given it to
        // post their results back.
        handler = new MyHandler();
        setTitleName("找 回 密 码");
        etPhoneNumber = (EditText)findViewById(R.id.etPhoneNumber);
        etVercode = (EditText)findViewById(R.id.etVercode);
        etPwd = (EditText)findViewById(R.id.etPwd);
        bGetCode = (Button)findViewById(R.id.bGetCode);
    }

    @Override
    public void initData() {
    }
    
    public void pageGetCode(View view){
        // The button's label doubles as state: while it shows a countdown number instead of the
        // get-code text, taps do nothing, so no second code can be requested during the countdown.
        if(bGetCode.getText().toString().equals("获取验证码")){
            if(etPhoneNumber.getText().toString().trim().length()!=11){
                CommonUtil.getInstance().showMessage(activity, "手机号不正确，请输入正确的手机号");
            }else{
                showProgressDialogNoCancel("发送验证码进行中");
                // Message code 1 tags the reply so that MyHandler routes it to
                // pageSendSmsCodeRequest.
                SendSmsCodeRequest sscr = new SendSmsCodeRequest(handler, 1, "11", etPhoneNumber.getText().toString().trim());
                sscr.sendRequest();
            }
        }
    }
    
    public void pageSure(View view){
        String pAccount = etPhoneNumber.getText().toString().trim();
        if(pAccount.length()!=11){
            CommonUtil.getInstance().showMessage(activity, "请输入正确的手机号");
        }else if(pageAccount==null||pageAccount.length()!=11){
            CommonUtil.getInstance().showMessage(activity, "您还没有获取验证码");
        }else{
            String pVercode = etVercode.getText().toString().trim();
            // The code must be exactly 4 characters and the password exactly 6, and any other
            // length is rejected before a request is made.
            if(pVercode.length()!=4){
                CommonUtil.getInstance().showMessage(activity, "请输入正确的验证码");
            }else{
                String pPwd = etPwd.getText().toString();
                if(pPwd.length()!=6){
                    CommonUtil.getInstance().showMessage(activity, "请输入正确的密码");
                }else if(!pAccount.equals(pageAccount)){
                    CommonUtil.getInstance().showDialog(activity, "下发验证码的手机号和注册手机号不符.");
                }else{
                    showProgressDialogNoCancel("找回密码中");
                    // Passes pageAccount rather than the field text, which are equal at this
                    // point, and the reply comes back as message 2.
                    FindLoginPasswdRequest flpr = new FindLoginPasswdRequest(handler, 2, pPwd, pageAccount, pVercode);
                    flpr.sendRequest();
                }
            }
        }
    }
    
    public void pageFindLoginPasswdRequest(String resultStr){
        try {
            JSONObject resultJson = new JSONObject(resultStr);
            // A nonzero resultFlag is a server-reported failure, and its resultMsg is shown
            // unchanged.
            if(resultJson.getInt("resultFlag")!=0){
                CommonUtil.getInstance().showDialog(activity, resultJson.getString("resultMsg"));
            }else{
                CommonUtil.getInstance().showMessage(activity, "找回密码成功，请记住您的账号和密码");
                this.finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtil.getInstance().showDialog(activity, "系统忙，请稍后重试…");
        }
    }
    
    public void pageSendSmsCodeRequest(String resultStr){
        try {
            JSONObject resultJson = new JSONObject(resultStr);
            if(resultJson.getInt("resultFlag")!=0){
                CommonUtil.getInstance().showDialog(activity, resultJson.getString("resultMsg"));
            }else{
                CommonUtil.getInstance().showMessage(activity, resultJson.getString("resultMsg"));
                // Takes the number from the field at reply time as the account the code belongs
                // to.
                pageAccount = etPhoneNumber.getText().toString().trim();
                // Seeds the countdown, since pageCountDown parses this label as its counter.
                bGetCode.setText("60");
                pageCountDown();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtil.getInstance().showDialog(activity, "系统忙，请稍后重试…");
        }
    }
    
    
    // Counts the button label down once per second, then restores the "get code" text
    public void pageCountDown(){
        if(!bGetCode.getText().toString().trim().equals("获取验证码")){
            // For example, label "60" posts a task that sets "59" one second later and then calls
            // this method again. After 60 steps the label reads "0", and the next call restores
            // the get-code text.
            final int val = Integer.valueOf(bGetCode.getText().toString());
            if(val == 0){
                bGetCode.setText("获取验证码");
            }else{
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bGetCode.setText(""+(val-1));
                        pageCountDown();
                    }
                }, 1000);
            }
        }
    }
    
    public class MyHandler extends CommonHandler {

        @Override
        public void handleMessage(Message msg) {
            // Base handling runs first, then the reply is dispatched on its what code.
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                pageSendSmsCodeRequest(msg.getData().getString("result"));
                break;
            case 2:
                pageFindLoginPasswdRequest(msg.getData().getString("result"));
                break;
            }
        }
    }
    
}
