/*
 * Searches users by a typed name or phone number and lists the matches through FriendAdapter.
 * pageSearch trims the keyword and posts it to friend/searchUser through XUtil. On a zero
 * resultFlag it replaces the shared datas list with the returned array and then tells the adapter.
 * getPageTitle is the hook a subclass overrides to reuse this screen under another title.
 */
package com.wx.credit.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.wx.credit.R;
import com.wx.credit.adapter.FriendAdapter;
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

public class SearchActivity extends BaseActivity {
    List<JSONObject> datas = new ArrayList<>();
    FriendAdapter adapter;
    EditText keywordEt;

    /**
     * initView reads this before setting the title, so a subclass override already applies to the
     * first title shown.
     */
    public String getPageTitle() {
        return "搜索";
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_search);
        setTitleName(getPageTitle());
        keywordEt = (EditText) findViewById(R.id.keywordEt);
        adapter = new FriendAdapter(this, datas, 4);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
    }

    public void pageSearch(View view) {
        String keyword = keywordEt.getText().toString().trim();
        // A blank or whitespace-only keyword never reaches the server; a toast asks for a name or
        // phone number instead.
        if (keyword.equals("")) {
            CommonUtil.getInstance().showMessage(activity, "请输入姓名或手机号");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("keyword", keyword);
        showProgressDialog("");
        XUtil.Post(Const.getInstance().BASE_URL + "friend/searchUser", map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String resultStr) {
                super.onSuccess(resultStr);
                closeProgressDialog();
                try {
                    JSONObject resultJson = new JSONObject(resultStr);
                    if (resultJson.getInt("resultFlag") != 0) {
                        CommonUtil.getInstance().showDialog(activity, resultJson.getString("resultMsg"));
                        return;
                    }
                    // Here resultEntity is the array itself, unlike the friend list query, which
                    // nests its array under "friends".
                    JSONArray users = resultJson.getJSONArray("resultEntity");
                    datas.clear();
                    for (int i = 0; i < users.length(); i++) {
                        datas.add(users.getJSONObject(i));
                    }
                    adapter.update(datas);
                    // An empty result still clears the old matches first, so the list goes blank
                    // before the "no user found" toast appears.
                    if (datas.isEmpty()) {
                        CommonUtil.getInstance().showMessage(activity, "没有找到用户");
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
}
