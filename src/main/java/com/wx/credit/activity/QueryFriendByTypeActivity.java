/*
 * Lists one kind of friend relation, chosen by the "pageType" intent extra: 1 gives one title and
 * any other value gives the other. The type is also sent as the "type" field to
 * friend/queryFriendByType. Each successful reply replaces the contents of datas, the list shared
 * with FriendAdapter, and then refreshes the adapter. Loading happens on every onResume and on
 * each swipe-to-refresh.
 */
package com.wx.credit.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_query_friend_by_type)
public class QueryFriendByTypeActivity extends BaseActivity {


    @ViewInject(R.id.listView)
    ListView listView;

    @ViewInject(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;

    /**
     * The same list instance is given to the adapter at construction and again in update. It is
     * refilled in place, never replaced.
     */
    List<JSONObject> datas = new ArrayList<>();
    FriendAdapter friendAdapter;

    /**
     * Defaults to 0 when the extra is absent, which selects the non-1 title and request type.
     */
    public int pageType;


    @ViewInject(R.id.tvTitle)
    TextView tvTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before tvTitle, listView or refreshLayout are used; otherwise those
        // fields are still null.
        x.view().inject(this);
        pageType = getIntent().getIntExtra("pageType", 0);

        if (pageType == 1) {
            tvTitle.setText("宝粉列表");
        } else {
            tvTitle.setText("关注列表");
        }

        friendAdapter = new FriendAdapter(this, datas, pageType);
        listView.setAdapter(friendAdapter);


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                queryFriendByType();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because onResume also runs after onCreate, this single call covers the first display and
        // every return to the screen.
        queryFriendByType();


    }


    public void queryFriendByType() {


        String url = new StringBuilder().append(Const.getInstance().BASE_URL).append("friend/queryFriendByType").toString();
        Map<String, Object> map = new HashMap<>();
        // Sent as a decimal string; for example, pageType 1 becomes "1".
        map.put("type", "" + pageType);

        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String resultStr) {
                super.onSuccess(resultStr);
                // The refresh spinner is stopped on both the success and the error path, so a
                // failed load does not leave it spinning.
                refreshLayout.setRefreshing(false);
                try {
                    JSONObject resultJson = new JSONObject(resultStr);
                    int code = resultJson.getInt("resultFlag");
                    if (code != 0) {
                        CommonUtil.getInstance().showDialog(QueryFriendByTypeActivity.this, resultJson.getString("resultMsg"));
                    } else {
                        // Clearing happens only after a success flag, so repeated loads do not
                        // duplicate rows. An error reply leaves the previous list showing.
                        datas.clear();
                        JSONArray friends = resultJson.getJSONArray("resultEntity");
                        for (int i = 0; i < friends.length(); i++) {
                            JSONObject job = friends.getJSONObject(i);
                            datas.add(job);
                        }

                        friendAdapter.update(datas);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                refreshLayout.setRefreshing(false);
            }
        });

    }


}
