/*
 * Builds the sign/getLoanAgreement request for one loan; the loanId given at construction is its
 * only parameter.
 */
package com.wx.credit.portal;

import android.os.Handler;

import com.wx.credit.net.Request;

import java.util.List;

import org.apache.http.NameValuePair;

public class GetLoadAgreement extends Request {
    private String loanId;

    public GetLoadAgreement(Handler handler, int what, String loanId) {
        super(handler, what);
        this.loanId = loanId;
    }

    @Override
    protected String entity() {
        return null;
    }

    @Override
    protected List<NameValuePair> post() {
        return params("sign/getLoanAgreement", "loanId", loanId);
    }
}
