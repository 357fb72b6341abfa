/*
 * Builds the request asking the server to send an SMS code of the given message type to a phone
 * number. The endpoint path is read from Const when post runs.
 */
package com.wx.credit.portal;

import android.os.Handler;

import com.wx.credit.net.Request;
import com.wx.credit.util.Const;

import java.util.List;

import org.apache.http.NameValuePair;

public class SendSmsCodeRequest extends Request {
    private String msgType, phoneNumber;

    public SendSmsCodeRequest(Handler handler, int what, String msgType, String phoneNumber) {
        super(handler, what);
        this.msgType = msgType;
        this.phoneNumber = phoneNumber;
    }

    @Override
    protected String entity() {
        return null;
    }

    @Override
    protected List<NameValuePair> post() {
        return params(Const.getInstance().sendSmsCode, "msgType", msgType, "phoneNumber", phoneNumber);
    }
}
