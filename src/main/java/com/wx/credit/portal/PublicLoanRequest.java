/*
 * Builds the loan/publishLoan request from the loan terms given at construction. post hands them
 * to params as alternating names and values, with the amounts as long numbers and usage, publish
 * day and users as strings.
 */
package com.wx.credit.portal;

import android.os.Handler;

import com.wx.credit.net.Request;

import java.util.List;

import org.apache.http.NameValuePair;

public class PublicLoanRequest extends Request {
    private long interestMoney, interestRate, loadDay, loanMoney, repaymentMoney;
    private String loanUsage, publishDay, users;

    /**
     * The argument order differs from the field order: loanUsage and publishDay come before
     * repaymentMoney, so callers must pass them in this order.
     */
    public PublicLoanRequest(Handler handler, int what, long interestMoney, long interestRate, long loadDay, long loanMoney, String loanUsage, String publishDay, long repaymentMoney, String users) {
        super(handler, what);
        this.interestMoney = interestMoney;
        this.interestRate = interestRate;
        this.loadDay = loadDay;
        this.loanMoney = loanMoney;
        this.loanUsage = loanUsage;
        this.publishDay = publishDay;
        this.repaymentMoney = repaymentMoney;
        this.users = users;
    }

    @Override
    protected String entity() {
        return null;
    }

    @Override
    protected List<NameValuePair> post() {
        // Each name is followed directly by its value; adding a field means adding the pair
        // together so the names and values stay aligned.
        return params("loan/publishLoan", "interestMoney", interestMoney, "interestRate", interestRate, "loadDay", loadDay,
                "loanMoney", loanMoney, "loanUsage", loanUsage, "publishDay", publishDay, "repaymentMoney", repaymentMoney, "users", users);
    }
}
