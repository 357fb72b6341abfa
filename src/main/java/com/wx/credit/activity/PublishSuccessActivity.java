/*
 * Shows the result of publishing a loan note, or of investing in one when the intent carries an
 * "invest" extra. initView binds the views. initData fills amount and days from the intent extras
 * and, when investing, switches to the investment wording. getInvestDetail then posts the stored
 * loanId and fills interest, time, rate and repayment from the server reply. pageFinish leaves for
 * IOUMangerActivity.
 */
package com.wx.credit.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.wx.credit.R;
import com.wx.credit.net.MyCallBack;
import com.wx.credit.net.XUtil;
import com.wx.credit.util.CommonUtil;
import com.wx.credit.util.Const;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishSuccessActivity extends BaseActivity {

    TextView tvLoanMoney, tvDay, result, resultdesc, tvTime, tvRepaymentMoney, tvInterestMoney, tvInterestRate;
    /**
     * Holds the "invest" extra. Only null versus non-null matters: initData uses it to pick the
     * wording and getInvestDetail uses it to pick the request type.
     */
    String invest;

    @Override
    public void initView() {
        setContentView(R.layout.activity_publish_success);
        tvLoanMoney = (TextView) findViewById(R.id.tvLoanMoney);
        tvDay = (TextView) findViewById(R.id.tvDay);
        result = (TextView) findViewById(R.id.result);
        resultdesc = (TextView) findViewById(R.id.resultdesc);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvRepaymentMoney = (TextView) findViewById(R.id.tvRepaymentMoney);
        tvInterestMoney = (TextView) findViewById(R.id.tvInterestMoney);
        tvInterestRate = (TextView) findViewById(R.id.tvInterestRate);
        setTitleName("发 布 结 果");

    }

    @Override
    public void initData() {
        // initData writes to views bound in initView, so initView must already have run.
        invest = getIntent().getExtras().getString("invest");
        String loanMoney = getIntent().getExtras().getString("loanMoney");
        String loadDay = getIntent().getExtras().getString("loadDay");
        // The amount arrives as a string and is parsed to a double, so CommonUtil formats it the
        // same way as the server amounts below.
        tvLoanMoney.setText(CommonUtil.getInstance().getDecimalString(Double.valueOf(loanMoney)));
        tvDay.setText(loadDay);
        if(invest!=null){
            setTitleName("结 果");
            result.setText("该借条已投资成功");
            resultdesc.setText("请在12小时内上传凭证，坐享收益");
            CommonUtil.getInstance().showDialog(activity, "请尽快上传凭证，借条生效日期以放款凭证上传时间为准");
        }
        // Called after invest is assigned because the request type depends on it.
        getInvestDetail();

    }

    public void getInvestDetail() {

        SharedPreferences read = getSharedPreferences("local", MODE_PRIVATE);
        // loanId comes from the "local" preferences rather than the intent, and is null if nothing
        // was stored under that key.
        String loanId = read.getString("loanId", null);
        String url = new StringBuilder().append(Const.getInstance().BASE_URL).append("loan/queryLoanDetail").toString();
        Map<String, Object> map = new HashMap<>();
        map.put("loanId", loanId);
        // Type "0" asks for the investment view of the loan and "1" for the published view.
        if (invest != null) {
            map.put("type", "0");
        } else {
            map.put("type", "1");
        }
        showProgressDialog("加载中");
        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String resultStr) {
                super.onSuccess(resultStr);
                // The progress dialog opened above is closed on both the success and the error
                // path.
                closeProgressDialog();
                try {
                    JSONObject resultJson = new JSONObject(resultStr);
                    int code = resultJson.getInt("resultFlag");
                    // A resultFlag of 0 means success; any other value only shows the server's
                    // resultMsg, so the detail fields stay empty.
                    if (code != 0) {
                        CommonUtil.getInstance().showDialog(activity, resultJson.getString("resultMsg"));
                    } else {
                        JSONObject resultEntity = (JSONObject) resultJson.get("resultEntity");
                        tvInterestMoney.setText(CommonUtil.getInstance().getDecimalString(resultEntity.optDouble("interestMoney")));
                        tvTime.setText(resultEntity.optString("createtime"));
                        tvInterestRate.setText(resultEntity.optString("interestRate"));
                        tvRepaymentMoney.setText(CommonUtil.getInstance().getDecimalString(resultEntity.optDouble("repaymentMoney")));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                closeProgressDialog();
                super.onError(ex, isOnCallback);
            }
        });

    }

    public void pageFinish(View view) {
        // finish() follows the start, so Back from the note manager does not return to this result
        // page.
        Intent intent = new Intent(activity, IOUMangerActivity.class);
        startActivity(intent);
        finish();
    }
}
