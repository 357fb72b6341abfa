/*
 * Shows the loans of the one user whose id arrives as the "userId" intent extra. onCreate injects
 * the views, binds the adapter to the shared datas list and then posts that id to the loan query
 * endpoint. When resultFlag is zero, the response's resultEntity array replaces the list contents
 * and the adapter is refreshed. Otherwise the server's resultMsg is shown in a dialog. The
 * progress dialog opened before the request is closed in both the success and error callbacks.
 */
package com.wx.credit.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.credit.R;
import com.wx.credit.adapter.LoanByUserAdapter;
import com.wx.credit.net.MyCallBack;
import com.wx.credit.net.XUtil;
import com.wx.credit.util.CommonUtil;
import com.wx.credit.util.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_loans_by_user)
public class LoansByUserActivity extends BaseActivity {
    String userId;
    @ViewInject(R.id.listView)
    ListView listView;
    LoanByUserAdapter adapter;
    List<JSONObject> datas;

    @ViewInject(R.id.tvTitle)
    TextView tvTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before tvTitle and listView are touched, because those fields are
        // only filled here.
        x.view().inject(this);

        datas = new ArrayList<>();
        userId = getIntent().getStringExtra("userId");
        // The adapter receives the same list instance that the query callback later clears and
        // refills.
        adapter = new LoanByUserAdapter(this, datas);
        tvTitle.setText("当前借款");
        listView.setAdapter(adapter);
        queryLoansByUserId();
    }

    public void queryLoansByUserId() {
        String url = Const.getInstance().BASE_URL + "loan/queryLoansByUserId";
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        showProgressDialog("");
        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String resultStr) {
                super.onSuccess(resultStr);
                closeProgressDialog();
                try {
                    JSONObject resultJson = new JSONObject(resultStr);
                    int resultFlag = resultJson.getInt("resultFlag");
                    // Any nonzero flag is treated as a failure and leaves the list unchanged.
                    if (resultFlag != 0) {
                        CommonUtil.getInstance().showDialog(activity, resultJson.getString("resultMsg"));
                    } else {// ok
                        // Clearing first keeps repeated queries from appending duplicate rows.
                        datas.clear();
                        JSONArray resultEntity = resultJson.getJSONArray("resultEntity");
                        for (int i = 0; i < resultEntity.length(); i++) {
                            JSONObject job = resultEntity.getJSONObject(i);
                            datas.add(job);
                        }
                        adapter.update(datas);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The dialog is closed here as well, so a failed request does not leave it
                // showing.
                closeProgressDialog();
                super.onError(ex, isOnCallback);
            }
        });
    }
}
