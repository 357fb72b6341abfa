/*
 * Login call built on Request: the handler and what code go to the base class, and the phone
 * number and password are returned from post() as form pairs.
 */
package com.wx.credit.portal;

import android.os.Handler;

import com.wx.credit.net.Request;

import java.util.List;

import org.apache.http.NameValuePair;

public class LoginRequest extends Request {
    private String phoneNumber, loginPasswd;

    public LoginRequest(Handler handler, int what, String phoneNumber, String pwd) {
        super(handler, what);
        this.phoneNumber = phoneNumber;
        this.loginPasswd = pwd;
    }

    @Override
    protected String entity() {
        return null;
    }

    @Override
    protected List<NameValuePair> post() {
        // The path comes first, then alternating names and values.
        return params("user/login", "phoneNumber", phoneNumber, "loginPasswd", loginPasswd);
    }
}
