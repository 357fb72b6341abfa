/*
 * Shows the user's friends in a list, with a header giving follow and fan counts. Each resume or
 * pull-to-refresh posts an empty map to friend/queryAllMyFriendInfo. On success, the callback
 * refills the shared datas list, which the adapter also holds, and updates the header counts.
 * Header rows open QueryFriendByTypeActivity with a pageType. The add and search buttons open
 * their own screens.
 */
package com.wx.credit.frament;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.credit.R;
import com.wx.credit.activity.AddFriendActivity;
import com.wx.credit.activity.BaseActivity;
import com.wx.credit.activity.QueryFriendByTypeActivity;
import com.wx.credit.activity.SearchActivity;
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
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_friend)
public class FriendFragment extends Fragment {
    @ViewInject(R.id.listView)
    ListView listView;
    @ViewInject(R.id.tvTitle)
    TextView tvTitle;

    @ViewInject(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;

    BaseActivity activity;
    List<JSONObject> datas=new ArrayList<>();
    FriendAdapter friendAdapter;

    TextView follow_count,fans_count;
    RelativeLayout getFollowers,getFans;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View headview=inflater.inflate(R.layout.friend_head_layout,null);

        follow_count=headview.findViewById(R.id.follow_count);
        fans_count=headview.findViewById(R.id.fans_count);
        getFollowers=headview.findViewById(R.id.getFollowers);
        getFans=headview.findViewById(R.id.getFans);

        //followNum;//int  关注人数
        //fansNum;//int 粉丝人数

        getFollowers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(activity, QueryFriendByTypeActivity.class);
                // 0 is sent from the followers row and 1 from the fans row, so the target screen
                // can tell which list to show.
                intent.putExtra("pageType",0);
                startActivity(intent);
            }
        });
        getFans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(activity, QueryFriendByTypeActivity.class);
                intent.putExtra("pageType",1);
                startActivity(intent);
            }
        });

        // xUtils injection fills listView, tvTitle and refreshLayout, so nothing may use them
        // before this call.
        View view=  x.view().inject(this,inflater,container);
        tvTitle.setText("好友");
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headview);
        // Takes the last entry of Const's arrayList as the host activity. This assumes the list is
        // non-empty and that entry is a BaseActivity.
        activity= (BaseActivity) Const.getInstance().arrayList.get(Const.getInstance().arrayList.size()-1);
        // The adapter is given the same datas list that the callback clears and refills.
        friendAdapter=new FriendAdapter(activity,datas,2);
        listView.setAdapter(friendAdapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                queryAllMyFriendInfo();
            }
        });
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so counts changed on other screens appear when the user
        // returns.
        queryAllMyFriendInfo();
    }

    private void queryAllMyFriendInfo(){
        String url= Const.getInstance().BASE_URL+"friend/queryAllMyFriendInfo";
        Map<String,Object> map=new HashMap<>();
        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String resultStr) {
                super.onSuccess(resultStr);
                // Stops the refresh spinner on success as well as on error.
                refreshLayout.setRefreshing(false);
                try {
                    JSONObject resultJson = new JSONObject(resultStr);
                    // A non-zero resultFlag shows resultMsg in a dialog and leaves the list
                    // unchanged.
                    if (resultJson.getInt("resultFlag") != 0) {
                        CommonUtil.getInstance().showDialog(activity, resultJson.getString("resultMsg"));
                    } else {
                        // Clearing first stops repeated refreshes from appending duplicate
                        // friends.
                        datas.clear();

                        JSONObject resultEntity=resultJson.getJSONObject("resultEntity");
                        // optInt gives 0 for a missing count. A missing resultEntity or friends
                        // array instead throws a JSONException, which is only logged.
                        int followNum=resultEntity.optInt("followNum");
                        int fansNum=resultEntity.optInt("fansNum");
                        // The int is concatenated into a String, because setText(int) would treat
                        // the number as a resource id.
                        follow_count.setText(""+followNum);
                        fans_count.setText(""+fansNum);

                        JSONArray friends=resultEntity.getJSONArray("friends");

                        for(int i=0;i<friends.length();i++){
                            JSONObject job=friends.getJSONObject(i);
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

    /**
     * xUtils binds this one handler to both the add and the search buttons, and the switch tells
     * them apart by view id.
     */
    @Event(value = {R.id.addfriend, R.id.search}, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.search:
                //查找好友
                Intent intent=new Intent(activity,SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.addfriend:
                Intent intent1=new Intent(activity,AddFriendActivity.class);
                startActivity(intent1);
                break;

        }
    }
}
