/*
 * Loads the web page named by the "agreementUrl" extra into a WebView under the loan agreement
 * title.
 */
package com.wx.credit.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wx.credit.R;

public class BorrowMoneySignActivity extends BaseActivity {

    @Override
    public void initView() {
        setContentView(R.layout.activity_borrow_money_sign);
        setTitleName("借款协议");
        WebView webView = (WebView) findViewById(R.id.webView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("agreementUrl"));
    }
}
