/*
 * Builds a paged loan query that sends the page number, page size and loan type to the path held
 * in the path field.
 */
package com.wx.credit.portal;

import android.os.Handler;

import com.wx.credit.net.Request;

import java.util.List;

import org.apache.http.NameValuePair;

public class QueryLoanRequest extends Request {
    private int pageNum, pageSize;
    private String loanType;
    /**
     * The field is protected and not final so a subclass can send the same parameters to another
     * endpoint. It is read only when post runs, so a subclass constructor that changes it takes
     * effect.
     */
    protected String path = "loan/queryMyLoan";

    public QueryLoanRequest(Handler handler, int what, int pageNum, int pageSize, String loanType) {
        super(handler, what);
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.loanType = loanType;
    }

    @Override
    protected String entity() {
        return null;
    }

    @Override
    protected List<NameValuePair> post() {
        return params(path, "pageNum", pageNum, "pageSize", pageSize, "loanType", loanType);
    }
}
