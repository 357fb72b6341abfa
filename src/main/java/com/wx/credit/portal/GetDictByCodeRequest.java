/*
 * Builds the dict/getDictByCode request, whose only parameter is the code given at construction.
 */
package com.wx.credit.portal;

import android.os.Handler;

import com.wx.credit.net.Request;

import java.util.List;

import org.apache.http.NameValuePair;

public class GetDictByCodeRequest extends Request {
    private String code;

    public GetDictByCodeRequest(Handler handler, int what, String code) {
        super(handler, what);
        this.code = code;
    }

    @Override
    protected String entity() {
        return null;
    }

    @Override
    protected List<NameValuePair> post() {
        return params("dict/getDictByCode", "code", code);
    }
}
