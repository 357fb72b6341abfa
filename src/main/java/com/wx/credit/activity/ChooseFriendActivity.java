/*
 * Lets the user pick friends from their full friend list and sends the picks back to the calling
 * screen. The caller passes the ids already chosen as a comma-separated "users" extra. initData
 * fetches all friends, marks each JSON object with a "selected" flag when its userid is among
 * those ids, and hands the shared datas list to ChooseFriendAdapter. pageSure gathers the userids
 * still flagged and returns them comma-separated as the "users" result.
 */
package com.wx.credit.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.wx.credit.R;
import com.wx.credit.adapter.ChooseFriendAdapter;
import com.wx.credit.net.MyCallBack;
import com.wx.credit.net.XUtil;
import com.wx.credit.util.CommonUtil;
import com.wx.credit.util.Const;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseFriendActivity extends BaseActivity {
    List<JSONObject> datas = new ArrayList<>();
    ChooseFriendAdapter adapter;

    @Override
    public void initView() {
        setContentView(R.layout.activity_choose_friend);
        setTitleName("选择好友");
        adapter = new ChooseFriendAdapter(this, datas);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
    }

    @Override
    public void initData() {
        String users = getIntent().getStringExtra("users");
        // A missing extra becomes "", which splits into one empty string, so only a friend whose
        // userid is empty could match. An extra of "12,35" gives the ids 12 and 35.
        final List<String> chosen = Arrays.asList((users == null ? "" : users).split(","));
        showProgressDialog("");
        XUtil.Post(Const.getInstance().BASE_URL + "friend/queryAllMyFriendInfo", new HashMap<String, Object>(), new MyCallBack<String>() {
            @Override
            public void onSuccess(String resultStr) {
                super.onSuccess(resultStr);
                closeProgressDialog();
                try {
                    JSONObject resultJson = new JSONObject(resultStr);
                    // Any resultFlag other than 0 is treated as a server failure: its resultMsg is
                    // shown in a dialog and the list is left as it was.
                    if (resultJson.getInt("resultFlag") != 0) {
                        CommonUtil.getInstance().showDialog(activity, resultJson.getString("resultMsg"));
                        return;
                    }
                    JSONArray friends = resultJson.getJSONObject("resultEntity").getJSONArray("friends");
                    datas.clear();
                    for (int i = 0; i < friends.length(); i++) {
                        JSONObject bean = friends.getJSONObject(i);
                        // optString gives "" when userid is absent, so the lookup still runs and
                        // the flag is always written as a boolean.
                        bean.put("selected", chosen.contains(bean.optString("userid")));
                        datas.add(bean);
                    }
                    adapter.update(datas);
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

    public void pageSure(View view) {
        StringBuilder users = new StringBuilder();
        for (JSONObject bean : datas) {
            if (bean.optBoolean("selected")) {
                // A comma goes only between ids: selecting 12 and 35 gives "12,35", and selecting
                // nothing gives an empty string.
                users.append(users.length() == 0 ? "" : ",").append(bean.optString("userid"));
            }
        }
        setResult(RESULT_OK, new Intent().putExtra("users", users.toString()));
        finish();
    }
}
