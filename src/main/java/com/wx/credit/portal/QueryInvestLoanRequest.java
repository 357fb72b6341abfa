/*
 * The same paged query as QueryLoanRequest, sent to loan/queryMyInvest by overwriting the
 * inherited path in the constructor.
 */
package com.wx.credit.portal;

import android.os.Handler;

/**
 * 我的投资列表，参数同我的借款
 */
public class QueryInvestLoanRequest extends QueryLoanRequest {

    public QueryInvestLoanRequest(Handler handler, int what, int pageNum, int pageSize, String loanType) {
        super(handler, what, pageNum, pageSize, loanType);
        path = "loan/queryMyInvest";
    }
}
