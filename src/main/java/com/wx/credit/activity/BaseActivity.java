/*
 * Base for the app's activities. onCreate registers the activity in the list of open pages held by
 * Const, creates a CommonHandler on the main looper, and then calls the initView and initData
 * hooks in that order, so a subclass can set its layout in initView and look up views in initData.
 * onDestroy undoes this setup: it closes any progress dialog, drops pending handler messages and
 * takes the activity out of the list. At most one progress dialog is referenced at a time. The
 * handler closes that dialog on each message it handles and shows an error dialog for the codes -1
 * and -2.
 */
package com.wx.credit.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.wx.credit.R;
import com.wx.credit.util.CommonUtil;
import com.wx.credit.util.Const;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity {
    /**
     * Self reference that CommonHandler passes as the context of the dialogs it shows.
     */
    public BaseActivity activity;
    public Handler handler;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Paired with the removal in onDestroy; the list is shared by every page through the Const
        // singleton.
        Const.getInstance().arrayList.add(this);
        handler = new CommonHandler();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        closeProgressDialog();
        // A null token removes every pending callback and message, so no result is handled after
        // the page is gone.
        handler.removeCallbacksAndMessages(null);
        Const.getInstance().arrayList.remove(this);
        super.onDestroy();
    }

    public void initView() {
    }

    public void initData() {
    }

    public void setTitleName(String title) {
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
    }

    /**
     * 标题栏返回
     */
    public void goBack(View view) {
        finish();
    }

    public void showProgressDialog(String msg) {
        showProgressDialog(msg, true);
    }

    public void showProgressDialogNoCancel(String msg) {
        showProgressDialog(msg, false);
    }

    /**
     * Closing first keeps a single dialog referenced; otherwise an earlier dialog would stay on
     * screen with nothing left to dismiss it.
     */
    private void showProgressDialog(String msg, boolean cancelable) {
        closeProgressDialog();
        // No title and an indeterminate spinner; cancelable decides whether Back can dismiss it.
        progressDialog = ProgressDialog.show(this, null, msg, true, cancelable);
    }

    public void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes a second close a no-op.
            progressDialog = null;
        }
    }

    public int getWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 网络请求结果的公共处理：关闭进度框，-1 网络异常，-2 服务端返回错误码
     */
    public class CommonHandler extends Handler {
        public CommonHandler() {
            // Messages sent from worker threads are handled on the UI thread, where dialogs may be
            // shown.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            closeProgressDialog();
            if (msg.what == -1) {
                CommonUtil.getInstance().showDialog(activity, "网络异常，请稍候再试");
            } else if (msg.what == -2) {
                try {
                    // For -2 the data bundle must carry the server reply as JSON under "result";
                    // if that JSON can't be parsed or has no resultMsg, the error is only printed
                    // and no dialog appears.
                    JSONObject resultJson = new JSONObject(msg.getData().getString("result"));
                    CommonUtil.getInstance().showDialog(activity, resultJson.getString("resultMsg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
