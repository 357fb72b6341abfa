/*
 * Password reset request: sends the phone number, the SMS code and the new password to
 * user/findLoginPasswd as name-value pairs. The password is first hashed to lowercase hex MD5
 * through CommonUtil.
 */
package com.wx.credit.portal;

import android.os.Handler;

import com.wx.credit.net.Request;
import com.wx.credit.util.CommonUtil;

import java.util.List;

import org.apache.http.NameValuePair;

public class FindLoginPasswdRequest extends Request {
    private String loginPasswd, phoneNumber, smsCode;

    public FindLoginPasswdRequest(Handler handler, int what, String pwd, String phoneNumber, String smsCode) {
        super(handler, what);
        // The hash is taken once, at construction, so the field never holds the plain password; a
        // null pwd throws here.
        this.loginPasswd = CommonUtil.getInstance().encryption(pwd);
        this.phoneNumber = phoneNumber;
        this.smsCode = smsCode;
    }

    @Override
    protected String entity() {
        return null;
    }

    @Override
    protected List<NameValuePair> post() {
        return params("user/findLoginPasswd", "phoneNumber", phoneNumber, "loginPasswd", loginPasswd, "smsCode", smsCode);
    }
}
