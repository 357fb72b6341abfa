/*
 * Shows one user's profile, picked by the userId intent extra, as a ListView. A header above the
 * list holds the name, phone and a follow button, and the rows below it list statistics. Every
 * onResume posts userId to loan/queryLoanUserInfo, rebuilds the shared datas list from the JSON
 * reply and sets the button from flowStatus, keeping the follow state in isFollowed. A button tap
 * sends that state to friend/followOrCancelByType and, on success, runs the profile query again so
 * the header and rows refresh.
 */
package com.wx.credit.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.credit.R;
import com.wx.credit.adapter.SettingAdapter;
import com.wx.credit.model.SettingModel;
import com.wx.credit.net.MyCallBack;
import com.wx.credit.net.XUtil;
import com.wx.credit.util.CommonUtil;
import com.wx.credit.util.Const;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_personal)
public class PersonalActivity extends BaseActivity {


    @ViewInject(R.id.listView)
    ListView listView;
    SettingAdapter adapter;
    /**
     * The adapter is built over this same list. queryLoadUserInfo clears and refills it in place
     * and then calls adapter.update.
     */
    List<SettingModel> datas = new ArrayList<>();
    TextView userTv, phoneTv;
    LinearLayout userLayout;
    TextView investMoney, loanMoney;
    Button follow_statusBtn;

    @ViewInject(R.id.tvTitle)
    TextView tvTitle;

    /**
     * Read once in onCreate. It is sent with both requests and handed to the two screens opened
     * from the list, and it is null if the extra was not supplied.
     */
    String userId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields. It must run before listView and tvTitle are used below, or
        // they would still be null.
        x.view().inject(this);

        userId = getIntent().getStringExtra("userId");
        View headview = LayoutInflater.from(this).inflate(R.layout.wallert_head_layout, null);
        userTv = (TextView) headview.findViewById(R.id.userTv);
        phoneTv = (TextView) headview.findViewById(R.id.phoneTv);
        investMoney = (TextView) headview.findViewById(R.id.investMoney);
        loanMoney = (TextView) headview.findViewById(R.id.loanMoney);
        follow_statusBtn = (Button) headview.findViewById(R.id.follow_statusBtn);
        follow_statusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the follow state from the last successful profile load. Before any reply
                // arrives, the field is still 0.
                followOrCancelByType(isFollowed);
            }
        });
        userLayout = (LinearLayout) headview.findViewById(R.id.userLayout);
        // The header layout's userLayout and padding10 parts are hidden on this screen.
        userLayout.setVisibility(View.GONE);
        View padding10 = headview.findViewById(R.id.padding10);
        padding10.setVisibility(View.GONE);
        adapter = new SettingAdapter(this, datas);

        // The header takes list position 0, so datas index i appears at position i+1 in the click
        // listener.
        listView.addHeaderView(headview);


        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 8 is datas index 7 (the 借款记录 row) and position 9 is index 8 (the 资金动态
                // row). Both rows exist whether the list has 9 or 14 entries.
                if (position == 8) {
                    Intent intent = new Intent(PersonalActivity.this, LoansByUserActivity.class);
                    intent.putExtra("userId", userId);
                    startActivity(intent);
                }

                if (position == 9) {
                    Intent intent = new Intent(PersonalActivity.this, MoneyReportActivity.class);
                    intent.putExtra("userId",userId);
                    startActivity(intent);
                }
            }
        });

        tvTitle.setText("个人信息");


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from the opened screens shows fresh figures.
        queryLoadUserInfo();
    }

    public void queryLoadUserInfo() {
        String url = new StringBuilder().append(Const.getInstance().BASE_URL).append("loan/queryLoanUserInfo").toString();
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("type", 1);
        showProgressDialog("");
        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String resultStr) {
                super.onSuccess(resultStr);
                // Closed before parsing, so the dialog is gone even when the JSON fails to parse.
                closeProgressDialog();

                try {

                    JSONObject resultJson = new JSONObject(resultStr);
                    int code = resultJson.getInt("resultFlag");
                    // A nonzero resultFlag only shows the server message. The list and header keep
                    // their previous contents.
                    if (code != 0) {

                        CommonUtil.getInstance().showDialog(activity, resultJson.getString("resultMsg"));
                    } else {

                        JSONObject resultEntity = resultJson.getJSONObject("resultEntity");
                        userTv.setText(resultEntity.optString("loanName"));
                        phoneTv.setText(resultEntity.optString("phoneNumber"));
                        // icons and names are parallel 14-entry arrays. The first 9 entries are
                        // always shown, and the last 5 only when flowStatus is 1.
                        int[] icons = new int[]{R.drawable.user_icon1, R.drawable.user_icon2, R.drawable.user_icon3, R.drawable.user_icon5, R.drawable.user_icon6, R.drawable.user_icon7, R.drawable.user_icon1, R.drawable.setting_borrow,R.drawable.user_icon1,R.drawable.setting_borrow,R.drawable.user_icon5,R.drawable.user_icon6,R.drawable.user_icon7,R.drawable.user_icon7};
                        String[] names = new String[]{"粉丝", "注册日期", "信用记录", "累计笔数", "累计金额", "已尝还金额", "交易好友数", "借款记录","资金动态","我们之间的借贷"," 累计笔数"," 累计借款"," 当前金额"," 已尝还金额"};
                        List<String> values = new ArrayList<>();
                        // Clearing is needed because this method runs on every resume and after
                        // each follow change, and appending would duplicate rows.
                        datas.clear();
                        values.add(resultEntity.optString("fensi"));
                        values.add(resultEntity.optString("regTime"));
                        values.add(resultEntity.optString("xyRecords"));
                        values.add(resultEntity.optString("totaldealnum"));
                        // Amounts come as integers in hundredths and are divided by 100, then
                        // formatted with two decimals, so 12345 becomes "123.45".
                        double totaldealmoney = resultEntity.optDouble("totaldealmoney") / 100;
                        double totalpayover = resultEntity.optDouble("totalpayover") / 100;
                        values.add("" + new DecimalFormat("#0.00").format(totaldealmoney));
                        values.add("" + new DecimalFormat("#0.00").format(totalpayover));
                        values.add(resultEntity.optString("friends"));
                        // Indices 7 and 8 keep values aligned with names for the two rows that
                        // open other screens, so they carry no figure of their own.
                        values.add(resultEntity.optString(""));
                        values.add(resultEntity.optString(""));
                        // Only this branch adds 5 more values, for 14 in total, matching
                        // icons.length, so the loop at 161 never runs past values. The other
                        // branch stops at 9.
                        if(resultEntity.optInt("flowStatus")==1) {

                            //我们之间的借贷
                            values.add(resultEntity.optString(""));
                            values.add(resultEntity.optString("dealnum"));
                            double dealmoney = resultEntity.optDouble("dealmoney") / 100;
                            values.add("" + new DecimalFormat("#0.00").format(dealmoney));
                            double currentmoney = resultEntity.optDouble("currentmoney") / 100;
                            values.add("" + new DecimalFormat("#0.00").format(currentmoney));
                            double payover = resultEntity.optDouble("payover") / 100;
                            values.add("" + new DecimalFormat("#0.00").format(payover));
                            for (int i = 0; i < icons.length; i++) {
                                SettingModel settingModel = new SettingModel();
                                settingModel.icon = icons[i];
                                settingModel.name = names[i];
                                settingModel.title = values.get(i);
                                datas.add(settingModel);
                            }
                        }else {
                            for (int i = 0; i < 9; i++) {
                                SettingModel settingModel = new SettingModel();
                                settingModel.icon = icons[i];
                                settingModel.name = names[i];
                                settingModel.title = values.get(i);
                                datas.add(settingModel);
                            }
                        }
                        adapter.update(datas);
                        // flowStatus 0 and 1 both count as followed (isFollowed = 1), with
                        // different labels. Any other value shows the plain 关注 button and sets
                        // isFollowed to 0.
                        int followStatus = resultEntity.optInt("flowStatus");
                        if (followStatus == 0) {
                            follow_statusBtn.setBackgroundResource(R.drawable.followed1);
                            follow_statusBtn.setText("已关注");
                            isFollowed = 1;
                        } else if (followStatus == 1) {
                            follow_statusBtn.setBackgroundResource(R.drawable.followed_each_other1);
                            follow_statusBtn.setText("互相关注");
                            isFollowed = 1;
                        } else {
                            follow_statusBtn.setBackgroundResource(R.drawable.un_followed1);
                            follow_statusBtn.setText("关注");
                            isFollowed = 0;
                        }

                        // Hides the follow button when the shown phone equals the phoneNumber
                        // saved in the "local" preferences. If nothing is saved, equals gets null
                        // and the button stays visible.
                        SharedPreferences read = getSharedPreferences("local", MODE_PRIVATE);
                        String phoneNumber = read.getString("phoneNumber", null);

                        if (resultEntity.optString("phoneNumber").equals(phoneNumber)){
                            follow_statusBtn.setVisibility(View.GONE);
                        }else {
                            follow_statusBtn.setVisibility(View.VISIBLE);
                        }

                    }
                } catch (JSONException e) {
                    // Parse failures are only logged. The list and button keep whatever the last
                    // good reply set.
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

    /**
     * Written only by queryLoadUserInfo and read by the button click. It defaults to 0 until the
     * first successful load.
     */
    int isFollowed;

    public void followOrCancelByType(int tag) {

        String url = new StringBuilder().append(Const.getInstance().BASE_URL).append("friend/followOrCancelByType").toString();
        Map<String, Object> map = new HashMap<>();
        showProgressDialog(" ");
        // Tag 0 sends type "0". Any other tag, including 1 for followed or mutually followed,
        // sends "1".
        if (tag == 0) {
            map.put("type", "0");
        } else {
            map.put("type", "1");
        }

        map.put("userId", userId);

        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String resultStr) {
                super.onSuccess(resultStr);
                closeProgressDialog();
                try {
                    JSONObject resultJson = new JSONObject(resultStr);
                    int code = resultJson.getInt("resultFlag");
                    if (code != 0) {
                        CommonUtil.getInstance().showDialog(activity, resultJson.getString("resultMsg"));
                    } else {
                        // On success the profile is queried again, which resets the button label,
                        // its background, isFollowed and the row figures from the server.
                        queryLoadUserInfo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Closes the dialog before the base callback handles the error, so a failed
                // request never leaves it showing.
                closeProgressDialog();
                super.onError(ex, isOnCallback);
            }
        });
    }
}
