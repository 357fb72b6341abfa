/*
 * Runs the signing screen for a loan or investment agreement. initView puts a full-screen
 * SignViewControls pad into the llSign container, and initData reads the agreement details from
 * the launching intent's extras. pageBtnClick handles the cancel, clear and sure buttons. On sure,
 * the drawn signature is turned into Base64 PNG text and posted to a signing endpoint. A
 * successful reply finishes every non-MainActivity entry in the shared Const activity list,
 * refreshes MainActivity, and opens PublishSuccessActivity with the returned agreement URL.
 */
package com.wx.credit.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wx.credit.R;
import com.wx.credit.net.MyCallBack;
import com.wx.credit.net.XUtil;
import com.wx.credit.util.CommonUtil;
import com.wx.credit.util.Const;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends BaseActivity {
    String sdPath = null;
    String fileName = null;
    /**
     * Filled from intent extras in initData. A non-null invest selects the invest signing endpoint
     * and is passed on to the success screen; loanMoney and loadDay are only forwarded.
     */
    String agreementUrl, agreementId, loanMoney, loadDay, invest;
    LinearLayout llSign;
    public int screenWidth, screenHeight;
    /**
     * Its edit flag tells pageBtnClick whether anything has been drawn yet.
     */
    public SignViewControls pageSignViewControls;

    @Override
    public void initView() {
        setContentView(R.layout.activity_wsalesign);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("签字");

        // Request code 1 must match the check in onRequestPermissionsResult; the screen still
        // builds if the permission is missing.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {  //没有写权限，去申请写权限
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }


        sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        fileName = "sign_name.png";

        screenWidth = getWidth();//屏幕宽度
        screenHeight = getHeight();//屏幕高度

        // The container and the pad get the same screen width and height, so the drawing area
        // fills the layout.
        LinearLayout ll_sign = (LinearLayout) findViewById(R.id.llSign);
        ViewGroup.LayoutParams layoutParams = ll_sign.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;
        ll_sign.setLayoutParams(layoutParams);

        pageSignViewControls = new SignViewControls(activity, screenWidth, screenHeight);
        ll_sign.addView(pageSignViewControls);
        ll_sign.invalidate();// 更新视图

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {

            // An empty grantResults array means the request was interrupted and is treated like a
            // denial; only a message is shown and nothing is retried.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {  //选择禁止
                CommonUtil.getInstance().showMessage(activity,"请在系统设置中开启外部存储权限");
            }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void initData() {
        // A missing key yields null; in particular, no invest extra means the loan flow.
        agreementUrl = getIntent().getExtras().getString("agreementUrl");
        agreementId = getIntent().getExtras().getString("agreementId");
        loanMoney = getIntent().getExtras().getString("loanMoney");
        loadDay = getIntent().getExtras().getString("loadDay");
        invest = getIntent().getExtras().getString("invest");
    }


    /**
     * PNG ignores the quality value of 100, so the output is lossless; Base64.DEFAULT wraps the
     * text with line breaks.
     */
    public String bitmaptoString(Bitmap bitmap) {
        // 将Bitmap转换成字符串
        String string = null;
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
        byte[] bytes = bStream.toByteArray();
        string = Base64.encodeToString(bytes, Base64.DEFAULT);
        return string;
    }

    /**
     * Dispatches on the clicked view's tag; any tag other than cancel, clear or sure does nothing.
     */
    public void pageBtnClick(View view) {
        String tag = view.getTag().toString();
        if ("cancel".equals(tag)) {
            onBackPressed();
        } else if ("clear".equals(tag)) {
            pageSignViewControls.clear();
        } else if ("sure".equals(tag)) {
            // While edit is false no request is sent and the user only sees a dialog.
            if (!pageSignViewControls.edit) {
                CommonUtil.getInstance().showDialog(activity, "您还没有签字");
            } else {
                Bitmap bitmap = pageSignViewControls.getSignBitmap();
                if (bitmap == null) {
                    CommonUtil.getInstance().showMessage(this, "图片为空");
                } else {

                    String signBase64 = bitmaptoString(pageSignViewControls.getSignBitmap());

                    // With invest null the URL ends in sign/signLoanAgreement; with any invest
                    // value, even an empty string, it ends in sign/signInvestAgreement.
                    String url = Const.getInstance().BASE_URL + "sign/signLoanAgreement";
                    if(invest != null){
                        url = Const.getInstance().BASE_URL + "sign/signInvestAgreement";
                    }
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("agreementId", agreementId);
                    params.put("signImage", signBase64);
                    // The progress dialog is closed in both onSuccess and onError.
                    showProgressDialog("");

                    XUtil.Post(url, params, new MyCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            closeProgressDialog();

                            pageLoadAgreement(result);

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            closeProgressDialog();
                            super.onError(ex, isOnCallback);
                        }

                        public void pageLoadAgreement(String resultStr) {
                            try {
                                JSONObject resultJson = new JSONObject(resultStr);
                                // Any resultFlag other than 0 counts as failure, and the server's
                                // resultMsg is shown.
                                if (resultJson.getInt("resultFlag") != 0) {
                                    CommonUtil.getInstance().showDialog(activity, resultJson.getString("resultMsg"));
                                } else {
                                    List<Activity> arrayList = Const.getInstance().arrayList;
                                    // Walking from the end means remove() only shifts entries that
                                    // have already been visited, so no entry is skipped.
                                    for (int i = arrayList.size() - 1; i >= 0; i--) {
                                        Activity tempActivity = arrayList.get(i);
                                        if (!(tempActivity instanceof MainActivity)) {
                                            tempActivity.finish();
                                            Const.getInstance().arrayList.remove(tempActivity);
                                        }
                                    }

                                    // After the loop, only MainActivity instances remain in the
                                    // list, so index 0 is one of them; the cast needs at least one
                                    // to be present.
                                    MainActivity homeActivity = (MainActivity) arrayList.get(0);
                                    homeActivity.refreshInvestFragment();

                                    // resultEntity must be a JSON object holding agreementUrl; a
                                    // JSONException here is only logged, and no screen opens.
                                    String agreementUrl = ((JSONObject) resultJson.get("resultEntity")).getString("agreementUrl");
                                    Intent intent = new Intent(homeActivity, PublishSuccessActivity.class);
                                    intent.putExtra("agreementUrl",agreementUrl);
                                    intent.putExtra("loanMoney",loanMoney);
                                    intent.putExtra("loadDay",loadDay);
                                    if(invest != null){
                                        intent.putExtra("invest",invest);
                                    }
                                    startActivity(intent);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }

            }
        }
    }

    // 将字符串转成Bitmap类型
    public Bitmap stringtoBitmap(String string) {
        // 将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            // Bad Base64 throws IllegalArgumentException, which is caught; undecodable bytes make
            // decodeByteArray return null. Both paths return null.
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 缩放图片
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
                true);
        return newbm;
    }

    /**
     * 创建图片文件
     */
    private String createFile() {
        ByteArrayOutputStream baos = null;
        String _path = null;
        try {
            // Writes the pad's cache bitmap to the external storage root under a millisecond
            // timestamp name. _path is set before writing, so the path is returned even when the
            // write throws.
            Bitmap mSignBitmap = pageSignViewControls.getCacheBitmap();
            String signPath = Environment.getExternalStorageDirectory()
                    + File.separator;
            _path = signPath + System.currentTimeMillis() + ".jpg";
            baos = new ByteArrayOutputStream();
            mSignBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

            byte[] photoBytes = baos.toByteArray();
            if (photoBytes != null) {
                new FileOutputStream(new File(_path)).write(photoBytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return _path;
    }


    /**
     * Opens the agreement in BorrowMoneySignActivity; the showdetail extra marks it as a detail
     * view.
     */
    public void rightAction(View view){

        Intent intent = new Intent(activity, BorrowMoneySignActivity.class);
        intent.putExtra("agreementUrl",agreementUrl);
        intent.putExtra("showdetail","showdetail");
        startActivity(intent);
    }

}
