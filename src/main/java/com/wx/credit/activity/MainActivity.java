/*
 * Runs the app's main screen: a bottom tab bar with five fragments, where the middle tab opens
 * IOUIssuedActivity instead of showing a page. initView inflates the layout, finds the tab bar and
 * starts the update check. initData then builds the fragments and tab entries and installs the tab
 * listener. current_position is shared by the listener and pageLoan so the bar can return to the
 * last real page. autoUpdate posts to the config endpoint, compares the version it reads there
 * with the installed versionName, and on confirmation starts UpdataService.
 */
package com.wx.credit.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.wx.credit.R;
import com.wx.credit.frament.BlankFragment;
import com.wx.credit.frament.FriendFragment;
import com.wx.credit.frament.InvestFragment;
import com.wx.credit.frament.NewsFragment;
import com.wx.credit.frament.WalletFragment;
import com.wx.credit.net.MyCallBack;
import com.wx.credit.net.XUtil;
import com.wx.credit.util.CommonUtil;
import com.wx.credit.util.UpdataService;
import com.wx.credit.util.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements InvestFragment.OnFragmentInteractionListener, WalletFragment.OnFragmentInteractionListener {

    /**
     * Assigned in initView, so initData and every tab callback depend on initView having run
     * first.
     */
    private CommonTabLayout mTabLayout;
    /**
     * Fragments in tab order; setTabData pairs them by position with the titles and icons, so
     * index i here must match index i in mTitles.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    /**
     * Kept separately so refreshInvestFragment can reach it; it stays null until addFragment runs
     * from initData.
     */
    InvestFragment investFragment;

    private String[] mTitles = {"首 页", "投 资", "我要借钱", "好 友", "钱 包"};
    private int[] mIconUnselectIds = {
            R.drawable.icon_news, R.drawable.icon_inves, R.drawable.icon_news,
            R.drawable.icon_friends, R.drawable.icon_package};
    /**
     * Read with the same index as mTitles in initData, so both icon arrays need at least as many
     * entries as the title array.
     */
    private int[] mIconSelectIds = {
            R.drawable.icon_news_active, R.drawable.icon_inves_active, R.drawable.icon_news,
            R.drawable.icon_friends_active, R.drawable.icon_package_active};

    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    @Override
    public void initView() {
        setContentView(R.layout.activity_main);
        mTabLayout = (CommonTabLayout) findViewById(R.id.bottomBar);
        //自动更新检测
        autoUpdate();
    }

    /**
     * Forwards to the invest fragment, so it needs initData to have created that fragment first.
     */
    public void refreshInvestFragment() {
        investFragment.onRefresh();
    }



    /**
     * The BlankFragment fills slot 2 so that fragment positions stay aligned with the five titles.
     */
    public void addFragment() {
        NewsFragment news = new NewsFragment();
        mFragments.add(news);

        investFragment = new InvestFragment();
        mFragments.add(investFragment);

        BlankFragment blankFragment = new BlankFragment();
        mFragments.add(blankFragment);

        FriendFragment friend = new FriendFragment();
        mFragments.add(friend);

        WalletFragment walletFragment = new WalletFragment();
        mFragments.add(walletFragment);
    }

    /**
     * Last tab actually shown; it changes for every position except 2, and the bar is reset to it
     * after the loan tab is tapped.
     */
    int current_position = 0;

    @Override
    public void initData() {
        addFragment();
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }

        // Binding to R.id.fragmentContent lets the tab layout swap the fragments itself when a tab
        // is picked.
        mTabLayout.setTabData(mTabEntities, this, R.id.fragmentContent, mFragments);
        mTabLayout.setCurrentTab(current_position);

        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {

                // Position 2 is not a page: for example, when tab 1 is showing and tab 2 is
                // tapped, the bar goes back to 1, IOUIssuedActivity starts and current_position
                // stays 1.
                if (position == 2) {
                    mTabLayout.setCurrentTab(current_position);
                    Intent intent = new Intent(activity, IOUIssuedActivity.class);
                    startActivity(intent);
                } else {
                    current_position = position;
                }


            }

            @Override
            public void onTabReselect(int position) {
                // A second tap on the loan tab gets the same handling as the first; reselecting
                // other tabs does nothing.
                if (position == 2) {
                    mTabLayout.setCurrentTab(current_position);
                    Intent intent = new Intent(activity, IOUIssuedActivity.class);
                    startActivity(intent);
                }

            }
        });
    }


    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Has the same effect as tapping tab 2 and takes a View so it can serve as a click handler;
     * the bar stays on current_position.
     */
    public void pageLoan(View target) {
        mTabLayout.setCurrentTab(current_position);
        Intent intent = new Intent(activity, IOUIssuedActivity.class);
        startActivity(intent);
    }

    //	自动更新
    public void autoUpdate() {
        String url = new StringBuilder().append(Const.getInstance().BASE_URL)
                .append("dict/getSysCfgDict").toString();

        Map<String, Object> map = new HashMap<>();
        // The request carries an empty parameter map.
        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String resultStr) {
                super.onSuccess(resultStr);
                try {
                    JSONObject resultJson = new JSONObject(resultStr);
                    int resultFlag = resultJson.getInt("resultFlag");
                    // A non-zero resultFlag shows the server's resultMsg and skips the version
                    // check.
                    if (resultFlag != 0) {
                        CommonUtil.getInstance().showDialog(activity, resultJson.getString("resultMsg"));

                    } else {
                        JSONArray resultEntity = (JSONArray) resultJson.get("resultEntity");

                        // Version and download URL are read by position, entries 2 and 3 of
                        // resultEntity; a shorter array throws JSONException, which is only
                        // logged.
                        final String versionName = resultEntity.getJSONObject(2).optString("keyword");
                        final String url = resultEntity.getJSONObject(3).optString("keyword");
                        String version = getVersionName();
                        // Prompts only when the installed version is strictly older; a null
                        // version name or an equal version shows nothing.
                        if (null != version && compareVersion(version, versionName) < 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage("发现新版本是否更新？");
                            builder.setTitle("版本更新");
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // UpdataService gets the download URL and the target
                                            // version as the extras downloadurl and version.
                                            Intent service = new Intent(activity, UpdataService.class);
                                            service.putExtra("downloadurl", url);
                                            service.putExtra("version", versionName);
                                            startService(service);
                                        }
                                    }).start();

                                }
                            });
                            builder.setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                            builder.create().show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });

    }

    /**
     * 获取当前应用程序的版本名
     */
    private String getVersionName() throws Exception {
        //获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        //getPackageName()是当前应用的包名
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        String version = packInfo.versionName;
        return version;
    }

    // 按段比较版本号的数字（1.9 早于 1.10），a 较旧时为负
    private static int compareVersion(String a, String b) {
        // Missing segments count as 0, so 1.2 and 1.2.0 are equal; 2.0.1 against 2.1 ties on 2,
        // then 0 < 1 returns a negative value. A non-numeric segment makes parseInt throw
        // NumberFormatException, which the catch of Exception in autoUpdate only logs.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
