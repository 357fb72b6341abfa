/*
 * Shows one IOU (loan note), fetched by id from the server, and lets the user act on it according
 * to the note type in the launch intent and the status string the server returns. initView reads
 * the loanId and type extras and binds the views. initData then posts to loan/queryLoanDetail,
 * fills the fields, builds the date rows and decides which bottom buttons show and what they say.
 * Later clicks branch on those button labels: pageBtnClick and showLoanBtn either open a voucher
 * image, start the signing flow or take a photo. A captured or picked image comes back through
 * onActivityResult and is uploaded as a multipart voucher, after which this screen and the list
 * screen reload.
 */
package com.wx.credit.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wx.credit.R;
import com.wx.credit.application.CommonApplication;
import com.wx.credit.net.MyCallBack;
import com.wx.credit.net.XUtil;
import com.wx.credit.util.CommonUtil;
import com.wx.credit.util.Const;
import com.wx.credit.util.DensityUtil;
import com.wx.credit.util.ImageUtils;
import com.wx.credit.util.SystemUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Keeps the note id, type and status in fields that the detail callback, the click handlers and
 * the image-result handler all share; loanStatus is filled only after a successful detail
 * response.
 */
public class InvestDetailActivity extends BaseActivity {

    /**
     * The two permission codes send onRequestPermissionsResult back to takePhoto or choosePhoto.
     * SELECT_IMAGE_RESULT_CODE tags the camera intent and RESULT_FROM_ALBUM tags the gallery
     * picker, so onActivityResult knows how to resolve the image path.
     */
    private static final int REQUEST_PERMISSION_CAMERA_CODE = 7;
    private static final int MY_PERMISSIONS_READ_EXTERNAL_STORAGE = 8;
    private static final int RESULT_FROM_ALBUM = 9;
    static final int SELECT_IMAGE_RESULT_CODE = 1;

    /**
     * userHead and borrow are filled only when loanMoneyDate is present or when type is "1"; the
     * other fields are filled on every successful detail load.
     */
    private TextView userHead, borrow, loanMoney, rate, loanday, enddate, payType, useType, //
            tvPublishTime, tvTotal, tvBorrowTime, tvInterestRate;

    private RelativeLayout repayment, lvBorrowTime;
    private LinearLayout agreeMent, repaymentLine, lvBorrowTimeLine;
    /**
     * bAgree's tag holds the agreement checkbox state as 0 or 1. pageAgree toggles it, and
     * pageBtnClick requires 1 before signing.
     */
    private Button bAgree, rightBtn;
    private LinearLayout bottom;
    /**
     * sign and showLoanBtn are the two bottom actions. Their labels are rewritten per type and
     * status, and the click handlers branch on those exact labels, so the label text also acts as
     * state.
     */
    private Button sign;
    private Button showLoanBtn;
    private ImageView userImage;

    String strloanMoney;
    String strloanday;
    /**
     * Holds the generated date rows and is cleared on every detail load, so a reload does not
     * duplicate rows.
     */
    private LinearLayout linerItems;

    /**
     * Both are read from the launch extras in initView. type selects the titles, the request flag,
     * the button rules and the upload field name ("2" repayment voucher, "3" loan voucher).
     */
    String loanId; //借条id
    String type; //类型
    /**
     * Status code from the last successful detail response; it stays null until then, and the
     * branches in getInvestDetail and pageBtnClick compare it against fixed codes.
     */
    String loanStatus;//借条状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        // The launch extras must carry both loanId and type, because type is dereferenced below
        // with no fallback.
        setContentView(R.layout.activity_invest_detail);
        setTitleName("借条");
        Bundle extras = getIntent().getExtras();
        //借条id
        loanId = extras.getString("loanId");
        //类型
        type = extras.getString("type");

        sign = (Button) findViewById(R.id.sign);
        userHead = (TextView) findViewById(R.id.userHead);
        borrow = (TextView) findViewById(R.id.borrow);
        loanMoney = (TextView) findViewById(R.id.loanMoney);
        rate = (TextView) findViewById(R.id.rate);
        loanday = (TextView) findViewById(R.id.loanday);
        enddate = (TextView) findViewById(R.id.enddate);
        payType = (TextView) findViewById(R.id.payType);
        useType = (TextView) findViewById(R.id.useType);

        tvInterestRate = (TextView) findViewById(R.id.tvInterestRate);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        tvBorrowTime = (TextView) findViewById(R.id.tvBorrowTime);
        tvPublishTime = (TextView) findViewById(R.id.tvPublishTime);

        repayment = (RelativeLayout) findViewById(R.id.repayment);
        rightBtn = (Button) findViewById(R.id.rightBtn);
        showLoanBtn = (Button) findViewById(R.id.showLoanBtn);
        bAgree = (Button) findViewById(R.id.bAgree);
        bottom = (LinearLayout) findViewById(R.id.bottom);
        linerItems = (LinearLayout) findViewById(R.id.linerItems);
        agreeMent = (LinearLayout) findViewById(R.id.agreeMent);

        lvBorrowTimeLine = (LinearLayout) findViewById(R.id.lvBorrowTimeLine);
        repaymentLine = (LinearLayout) findViewById(R.id.repaymentLine);
        lvBorrowTime = (RelativeLayout) findViewById(R.id.lvBorrowTime);

        userHead.setText("");
        borrow.setText("");
        loanMoney.setText("");
        rate.setText("");
        loanday.setText("");
        enddate.setText("");
        payType.setText("");
        useType.setText("");

        // rightBtn starts visible for every type; only the type "1", status "0601" case in
        // getInvestDetail hides it.
        rightBtn.setVisibility(View.VISIBLE);
        // Titles by type: "1" keeps the default title, while "2" and any other value relabel sign
        // for uploading a repayment or loan voucher. The response handler later overwrites these
        // labels for the statuses it knows.
        if (type.equals("1")) {
            setTitleName("借条");
        } else if (type.equals("2")) {
            setTitleName("借条详情");
            sign.setText("上传还款凭证");
        } else {
            setTitleName("投资详情");
            sign.setText("上传放款凭证");
        }

    }

    /**
     * Also called again after a successful upload, so getInvestDetail has to run cleanly on an
     * already filled screen; that is why rows are removed first and visibility is set explicitly
     * in both branches.
     */
    @Override
    public void initData() {
        // 获得借条详情
        getInvestDetail();
    }

    /**
     * 获得借条详情
     */
    public void getInvestDetail() {
        // 接口地址
        String url = Const.getInstance().BASE_URL + "loan/queryLoanDetail";
        // The server's type flag is "1" only for note type "2"; types "1" and "3" both send "0".
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("loanId", loanId);
        if (type.equals("2")) {
            map.put("type",
                    "1");
        } else {
            map.put("type",
                    "0");
        }

        // For this request the dialog is closed in both onSuccess and onError, so it never stays
        // open after the call ends.
        showProgressDialog("加载中");
        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                closeProgressDialog();
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // resultFlag 0 marks success, and any other value shows the server's resultMsg
                    // instead. A missing key or a non-JSON body throws JSONException, which is
                    // only logged and leaves the views as they were.
                    if (resultJson.getInt("resultFlag") == 0) {
                        // 成功
                        JSONObject resultEntity = (JSONObject) resultJson
                                .get("resultEntity");
                        // Amounts go through CommonUtil's decimal formatter. The rate gets a "%"
                        // suffix and the day count gets "天" (days), so an interestRate of 12 shows
                        // as "12%".
                        loanMoney.setText(CommonUtil.getInstance().getDecimalString(resultEntity.optDouble("loanMoney")));
                        rate.setText(resultEntity.optString("interestRate") + "%");
                        loanday.setText(resultEntity.optString("loadDay") + "天");
                        enddate.setText(resultEntity.optString("repaymentDate"));
                        payType.setText(resultEntity.optString("repaymentMethod"));
                        useType.setText(resultEntity.optString("loanUsage"));

                        loanStatus = resultEntity.optString("loanStatus");

                        // strloanday keeps the raw day count without the 天 suffix, because it is
                        // passed on to SignActivity as loadDay.
                        strloanday = resultEntity.optString("loadDay");

                        //总利息
                        tvInterestRate.setText(CommonUtil.getInstance().getDecimalString(resultEntity.optDouble("interestMoney")));
                        //发布时间
                        tvPublishTime.setText(resultEntity.optString("createtime"));
                        //约定借款
                        tvBorrowTime.setText(resultEntity.optString("loanMoneyDate"));
                        //总计
                        tvTotal.setText(CommonUtil.getInstance().getDecimalString(resultEntity.optDouble("repaymentMoney")));

                        // Each successful load writes the loan id to the "local" preferences under
                        // "loanId"; commit writes synchronously on the UI thread.
                        SharedPreferences sp = getSharedPreferences("local", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("loanId", loanId);
                        editor.commit();
                        // optString returns a JSON null as the text "null", and that text hides
                        // the agreed-borrow-date row and its divider. When a date is present, the
                        // borrower name and the text 借入(amount)元, "borrowed (amount) yuan", are
                        // also filled.
                        if (resultEntity.optString("loanMoneyDate") == null || resultEntity.optString("loanMoneyDate").equals("null")) {
                            lvBorrowTime.setVisibility(View.GONE);
                            lvBorrowTimeLine.setVisibility(View.GONE);
                        } else {
                            lvBorrowTime.setVisibility(View.VISIBLE);
                            lvBorrowTimeLine.setVisibility(View.VISIBLE);
                            //人名
                            //借了多少钱
                            userHead.setText(resultEntity.optString("loanName"));
                            borrow.setText("借入(" + CommonUtil.getInstance().getDecimalString(resultEntity.optDouble("loanMoney")) + ")元");
                        }
                        // The same null rule applies to repaymentDate: the repayment row and its
                        // line hide when the server sends null.
                        if (resultEntity.optString("repaymentDate") == null || resultEntity.optString("repaymentDate").equals("null")) {
                            repayment.setVisibility(View.GONE);
                            repaymentLine.setVisibility(View.GONE);
                        } else {
                            repayment.setVisibility(View.VISIBLE);
                            repaymentLine.setVisibility(View.VISIBLE);
                        }

                        // Rows are rebuilt from scratch from the date_item layout, each with a
                        // title and a date. They come in this order: loan voucher time, repayment
                        // voucher time, then one row per renewal date.
                        linerItems.removeAllViews();
                        //上传放款凭证时间
                        if (resultEntity.optString("loanUploadTime") != null && !resultEntity.optString("loanUploadTime").equals("null")) {
                            LayoutInflater mInflater = LayoutInflater.from(activity);
                            // Inflating with a null parent drops the layout params of date_item's
                            // root, so addView gives each row the container's default params.
                            LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.date_item, null);
                            TextView title = (TextView) layout.findViewById(R.id.title);
                            TextView date = (TextView) layout.findViewById(R.id.date);
                            title.setText("放款凭证");
                            date.setText(resultEntity.optString("loanUploadTime"));
                            linerItems.addView(layout);
                        }
                        //上传偿款凭证时间
                        if (resultEntity.optString("repaymentUploadTime") != null && !resultEntity.optString("repaymentUploadTime").equals("null")) {
                            LayoutInflater mInflater = LayoutInflater.from(activity);
                            LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.date_item, null);
                            TextView title = (TextView) layout.findViewById(R.id.title);
                            TextView date = (TextView) layout.findViewById(R.id.date);
                            title.setText("还款凭证");
                            date.setText(resultEntity.optString("repaymentUploadTime"));
                            linerItems.addView(layout);
                        }


                        // When xuqiList is absent, optJSONArray returns null and no renewal rows
                        // are added. Each entry is shown through toString, so a string or a number
                        // displays as given. A JSONException stops the loop but keeps the rows
                        // already added.
                        JSONArray xuqiList = resultEntity.optJSONArray("xuqiList");
                        if (xuqiList != null && xuqiList
                                .length() > 0) {
                            try {
                                for (int i = 0; i < xuqiList.length(); i++) {
                                    String xuqiDate = xuqiList.get(i).toString();
                                    LayoutInflater mInflater = LayoutInflater.from(activity);
                                    LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.date_item, null);
                                    TextView title = (TextView) layout.findViewById(R.id.title);
                                    TextView date = (TextView) layout.findViewById(R.id.date);
                                    title.setText("续期日期");
                                    date.setText(xuqiDate);
                                    linerItems.addView(layout);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                        // Type "1" always sets the name and amount here, whatever loanMoneyDate
                        // held. Only status "0601" shows the agreement checkbox and bottom bar and
                        // hides rightBtn; any other status hides the bar.
                        if (type.equals("1")) {
                            //人名
                            //借了多少钱
                            userHead.setText(resultEntity.optString("loanName"));
                            borrow.setText("借入(" + CommonUtil.getInstance().getDecimalString(resultEntity.optDouble("loanMoney")) + ")元");

                            //显示2个按钮
                            if (loanStatus.equals("0601")) {
                                agreeMent.setVisibility(View.VISIBLE);
                                bottom.setVisibility(View.VISIBLE);
                                rightBtn.setVisibility(View.GONE);

                                // Copying the current LinearLayout params keeps the width, height
                                // and weight while 30 dp side margins, converted to pixels, are
                                // set. The cast requires sign to sit inside a LinearLayout.
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((LinearLayout.LayoutParams) sign.getLayoutParams());
                                lp.setMargins(DensityUtil.dip2px(InvestDetailActivity.this, 30), 0, DensityUtil.dip2px(InvestDetailActivity.this, 30), 0);
                                sign.setLayoutParams(lp);

                            } else {
                                bottom.setVisibility(View.GONE);
                            }
                        }

                        // Type "2" buttons by status: 0605 gives view repayment and edit
                        // repayment; 0606 and 0607 give view loan and upload repayment; 0608 gives
                        // view loan and view repayment; 0610 gives view loan and upload repayment.
                        // Any other status hides the bottom bar and leaves the labels untouched.
                        if (type.equals("2")) {
                            if (loanStatus.equals("0605") || loanStatus.equals("0606") || loanStatus.equals("0607") || loanStatus.equals("0608") || loanStatus.equals("0610")) {
                                bottom.setVisibility(View.VISIBLE);
                            } else {
                                bottom.setVisibility(View.GONE);
                            }
                            if (loanStatus.equals("0605")) {
                                //查看还款凭证
                                showLoanBtn.setVisibility(View.VISIBLE);
                                sign.setVisibility(View.VISIBLE);
                                showLoanBtn.setText("查看还款凭证");
                                sign.setText("修改还款凭证");
                            } else if (loanStatus.equals("0606") || loanStatus.equals("0607")) {
                                //查看放款凭证
                                showLoanBtn.setVisibility(View.VISIBLE);
                                sign.setVisibility(View.VISIBLE);
                                showLoanBtn.setText("查看放款凭证");
                                sign.setText("上传还款凭证");
                            } else if (loanStatus.equals("0608")) {
                                //查看放款凭证
                                showLoanBtn.setVisibility(View.VISIBLE);
                                sign.setVisibility(View.VISIBLE);
                                showLoanBtn.setText("查看放款凭证");
                                // The label 查看还款凭证 turns sign into a viewer: pageBtnClick matches
                                // that exact text and calls showLoanBtn(false) instead of opening
                                // the photo dialog.
                                sign.setText("查看还款凭证");
                            } else if (loanStatus.equals("0610")) {
                                showLoanBtn.setVisibility(View.VISIBLE);
                                showLoanBtn.setText("查看放款凭证");
                                sign.setText("上传还款凭证");
                                sign.setVisibility(View.VISIBLE);
                            }
                        }

                        // Type "3" always shows the bottom bar. 0610 offers view and edit of the
                        // loan voucher. 0605, 0606 and 0607 show only the view button, with 30 dp
                        // margins. 0608 offers both viewers, and 0609 shows only the
                        // upload-loan-voucher button. Any other status keeps the visibility and
                        // labels set earlier.
                        if (type.equals("3")) {
                            bottom.setVisibility(View.VISIBLE);
                            if (loanStatus.equals("0610")) {
                                showLoanBtn.setVisibility(View.VISIBLE);
                                sign.setVisibility(View.VISIBLE);
                                showLoanBtn.setText("查看放款凭证");
                                sign.setText("修改放款凭证");
                            } else if (loanStatus.equals("0605")) {
                                //查看还款凭证
                                showLoanBtn.setVisibility(View.VISIBLE);
                                sign.setVisibility(View.GONE);
                                showLoanBtn.setText("查看还款凭证");
                                // The margins go on showLoanBtn here because sign is hidden in
                                // this case.
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((LinearLayout.LayoutParams) showLoanBtn.getLayoutParams());
                                lp.setMargins(DensityUtil.dip2px(InvestDetailActivity.this, 30), 0, DensityUtil.dip2px(InvestDetailActivity.this, 30), 0);
                                showLoanBtn.setLayoutParams(lp);
                            } else if (loanStatus.equals("0606") || loanStatus.equals("0607")) {
                                //查看放款凭证
                                showLoanBtn.setVisibility(View.VISIBLE);
                                sign.setVisibility(View.GONE);
                                showLoanBtn.setText("查看放款凭证");
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((LinearLayout.LayoutParams) showLoanBtn.getLayoutParams());
                                lp.setMargins(DensityUtil.dip2px(InvestDetailActivity.this, 30), 0, DensityUtil.dip2px(InvestDetailActivity.this, 30), 0);
                                showLoanBtn.setLayoutParams(lp);
                            } else if (loanStatus.equals("0608")) {
                                //查看放款凭证
                                showLoanBtn.setVisibility(View.VISIBLE);
                                sign.setVisibility(View.VISIBLE);
                                showLoanBtn.setText("查看放款凭证");
                                sign.setText("查看还款凭证");
                            } else if (loanStatus.equals("0609")) {
                                //上传放款凭证
                                showLoanBtn.setVisibility(View.GONE);
                                sign.setVisibility(View.VISIBLE);
                                sign.setText("上传放款凭证");
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((LinearLayout.LayoutParams) sign.getLayoutParams());
                                lp.setMargins(DensityUtil.dip2px(InvestDetailActivity.this, 30), 0, DensityUtil.dip2px(InvestDetailActivity.this, 30), 0);
                                sign.setLayoutParams(lp);
                            }

                        }
                    } else {
                        // 失败
                        CommonUtil.getInstance().showDialog(activity,
                                resultJson.getString("resultMsg"));
                    }
                } catch (JSONException e) {
                    // Parse failures are only logged; the progress dialog was already closed
                    // before parsing began.
                    e.printStackTrace();
                }
            }

            // Closes the dialog before handing over to MyCallBack's own error handling.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                closeProgressDialog();
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * 我已阅读相关协议
     *
     * @param view
     */
    public void pageAgree(View view) {
        // The tag is read as text and parsed, so it has to hold a number. Each tap flips it and
        // swaps the drawable; for example, 0 becomes 1 and shows btn_check_yes.
        int tag = Integer.valueOf(bAgree.getTag().toString());
        if (tag == 0) {
            bAgree.setTag(1);
            bAgree.setBackgroundResource(R.drawable.btn_check_yes);
        } else {
            bAgree.setTag(0);
            bAgree.setBackgroundResource(R.drawable.btn_check_no);

        }
    }

    /**
     * 查看协议
     *
     * @param view
     */
    public void rightAction(View view) {
        // 接口地址
        String url = Const.getInstance().BASE_URL + "sign/getAgreement";
        // Fetches the agreement address for this loan and opens BorrowMoneySignActivity with it
        // plus the showdetail flag. If agreementUrl is missing, getString throws into the catch
        // and nothing opens.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("loanId", loanId);
        showProgressDialog("加载中");
        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                closeProgressDialog();
                Intent intent;
                try {
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.getInt("resultFlag") == 0) {
                        // 成功
                        JSONObject resultEntity = (JSONObject) resultJson
                                .get("resultEntity");
                        String agreementUrl = resultEntity.getString("agreementUrl");//地址
                        intent = new Intent(activity, BorrowMoneySignActivity.class);
                        intent.putExtra("agreementUrl", agreementUrl);
                        intent.putExtra("showdetail", "showdetail");
                        startActivity(intent);
                    } else {
                        // 失败
                        CommonUtil.getInstance().showDialog(activity,
                                resultJson.getString("resultMsg"));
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

    /**
     * 点击按钮
     *
     * @param view
     */
    public void pageBtnClick(View view) {
        Button btn = (Button) view;
        // The button's own label picks the action: only the exact text 查看还款凭证 opens the repayment
        // voucher viewer. For example, type "2" with status 0608 labels sign 查看还款凭证, so a tap here
        // posts type "1" to loan/queryLoanVoucher.
        if (btn.getText().equals("查看还款凭证")) {
            //查看还款凭证
            showLoanBtn(false);
        } else {
            // Types "2" and "3" upload vouchers. The dialog offers the camera at index 0 or the
            // gallery for any other index, and the chosen image returns through onActivityResult.
            if (type.equals("2") || type.equals("3")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setIcon(R.drawable.icon);
                builder.setTitle("请选择拍照类型");
                final String[] stringItems = {"拍照", "选择图片"};

                builder.setItems(stringItems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            takePhoto();
                        } else {
                            choosePhoto();
                        }
                    }
                });
                builder.show();
            } else {
                // The type "1" path signs only when the status is 0601 and the agreement box is
                // checked (tag 1). Otherwise a dialog explains why: an unchecked box asks the user
                // to read the agreement first, and any other status says the note is already
                // taken.
                if (loanStatus.equals("0601")) {
                    //是否同意复选框
                    int tag = Integer.valueOf(bAgree.getTag().toString());
                    if (tag == 1) {
                        // 接口地址
                        String url = Const.getInstance().BASE_URL + "sign/getInvestAgreement";
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("loanId", loanId);
                        showProgressDialog("加载中");
                        XUtil.Post(url, map, new MyCallBack<String>() {
                            @Override
                            public void onSuccess(String result) {
                                super.onSuccess(result);
                                closeProgressDialog();
                                Intent intent;
                                try {
                                    JSONObject resultJson = new JSONObject(result);
                                    if (resultJson.getInt("resultFlag") == 0) {
                                        // 成功
                                        JSONObject resultEntity = (JSONObject) resultJson
                                                .get("resultEntity");
                                        // Both agreementId and agreementUrl are required; if
                                        // either is missing, the call throws into the catch and
                                        // SignActivity does not start. The amount is passed as the
                                        // formatted text on screen, and loadDay as the raw day
                                        // count.
                                        String agreementId = resultEntity.getString("agreementId");
                                        String agreementUrl = resultEntity.getString("agreementUrl");
                                        intent = new Intent(activity, SignActivity.class);
                                        intent.putExtra("agreementId", agreementId);
                                        intent.putExtra("agreementUrl", agreementUrl);
                                        intent.putExtra("loanMoney", loanMoney.getText().toString().trim());
                                        intent.putExtra("loadDay", strloanday);
                                        intent.putExtra("invest", "1");
                                        startActivity(intent);
                                    } else {
                                        // 失败
                                        CommonUtil.getInstance().showDialog(activity,
                                                resultJson.getString("resultMsg"));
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
                    } else {
                        CommonUtil.getInstance().showDialog(activity, "请先阅读相关协议");
                    }
                } else {
                    CommonUtil.getInstance().showDialog(activity, "借条已抢光");
                }
            }
        }
    }

    /**
     * 查看凭证
     *
     * @param view
     */
    public void showLoanBtnClick(View view) {
        // Passes true, so the view button's own label decides between the loan and repayment
        // voucher.
        showLoanBtn(true);
    }

    /**
     * Picks which voucher to fetch: type "0" (loan voucher) only when shangchuan is true and
     * showLoanBtn reads 查看放款凭证. Any other call asks for "1" (repayment voucher), including calls
     * from pageBtnClick. For example, label 查看放款凭证 with shangchuan true gives "0", and shangchuan
     * false gives "1" whatever the label.
     */
    public void showLoanBtn(boolean shangchuan) {
        // 接口地址
        String url = Const.getInstance().BASE_URL + "loan/queryLoanVoucher";
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("loanId", loanId);
        map.put("type", showLoanBtn.getText().equals("查看放款凭证") && shangchuan ? "0" : "1");
        showProgressDialog("加载中");
        XUtil.Post(url, map, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                closeProgressDialog();
                Intent intent;
                try {
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.getInt("resultFlag") == 0) {
                        // 成功
                        String resultEntity = resultJson
                                .optString("resultEntity");
                        // resultEntity is used as the image URL; a null value opens nothing and
                        // shows no message. The viewer's heading follows the type that was sent,
                        // read back from the captured map.
                        if (resultEntity != null && !resultEntity.equals("null")) {
                            intent = new Intent(activity, ShowImageActivity.class);
                            intent.putExtra("imageUrl", resultEntity);
                            if (map.get("type").equals("0")) {
                                intent.putExtra("showLoan", "查看放款凭证");
                            } else {
                                intent.putExtra("showLoan", "查看还款凭证");
                            }
                            startActivity(intent);
                        }
                    } else {
                        // 失败
                        CommonUtil.getInstance().showDialog(activity,
                                resultJson.getString("resultMsg"));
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

    /**
     * Absolute path of the file the camera was told to write; onActivityResult falls back to it
     * when the result intent carries no data URI.
     */
    String mImagePath;

    /**
     * 调用相机或者图库 完成后  图片上传
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String uploadPath = null;
        // Any result other than RESULT_OK, such as a cancelled camera or picker, skips the upload
        // entirely.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_IMAGE_RESULT_CODE) {
                if (data != null && data.getData() != null) {
                    // The camera is started with EXTRA_OUTPUT, so data may be null, and then the
                    // path prepared in takePhoto is used. When a URI does come back, ImageUtils
                    // resolves it to a file path.
                    uploadPath = ImageUtils.getFilePathByFileUri(this, data.getData());
                } else {
                    uploadPath = mImagePath;
                }
            } else if (requestCode == RESULT_FROM_ALBUM) {
                // On MIUI, setPhotoForMiuiSystem resolves the gallery URI and returns an empty
                // path for schemes other than content and file. Opening that empty path fails
                // below and shows 上传失败 (upload failed).
                if (SystemUtils.isMIUI()) {
                    uploadPath = setPhotoForMiuiSystem(data);
                } else {
                    if (data != null && data.getData() != null) {
                        uploadPath = ImageUtils.getFilePathByFileUri(this, data.getData());
                    } else {
                        uploadPath = mImagePath;
                    }
                }
            }
            showProgressDialog("凭证上传中，请稍后…");
            String url = Const.getInstance().BASE_URL + "loan/uploadLoanVoucher";
            // The loan id goes in as a plain parameter, and the image as a multipart part named by
            // type: repaymentVoucher for "2" and loanVoucher for "3". No file part is added for
            // other types.
            RequestParams params = new RequestParams(url);
            File file = new File(uploadPath);
            params.addParameter("loanId", loanId);
            if (type.equals("2")) {
                try {
                    // Opening the stream here catches a missing file before any request is sent.
                    // On failure the dialog closes, the upload failure is reported and the method
                    // returns.
                    params.addBodyParameter("repaymentVoucher", new FileInputStream(file), "application/octet-stream",
                            file.getName());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    closeProgressDialog();
                    CommonUtil.getInstance().showDialog(activity, "上传失败");
                    return;
                }
            }
            if (type.equals("3")) {
                try {
                    params.addBodyParameter("loanVoucher", new FileInputStream(file), "application/octet-stream",
                            file.getName());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    closeProgressDialog();
                    CommonUtil.getInstance().showDialog(activity, "上传失败");
                    return;
                }
            }
            params.setMultipart(true);
            params.addHeader("token", CommonApplication.getInstance().token);
            // Connect and read timeouts are each 300 × 1000 ms, which is 300000 ms or five
            // minutes, giving large image uploads time to finish.
            params.setConnectTimeout(300 * 1000);
            params.setReadTimeout(300 * 1000);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(Callback.CancelledException e) {
                    closeProgressDialog();
                }

                @Override
                public void onError(Throwable ex, boolean arg1) {
                    closeProgressDialog();
                    CommonUtil.getInstance().showDialog(activity, "上传失败");
                }

                // xUtils calls onFinished after success, error or cancel, so closing here covers
                // every outcome of the upload.
                @Override
                public void onFinished() {
                    closeProgressDialog();
                }

                @Override
                public void onSuccess(String result) {
                    closeProgressDialog();
                    CommonUtil.getInstance().showDialog(activity, "上传成功");
                    // After success the detail reloads, which refreshes the labels for the new
                    // status. The IOUMangerActivity kept at index 1 of Const's shared arrayList
                    // reloads too; the cast requires that slot to hold that activity.
                    initData();
                    IOUMangerActivity iouMangerActivity = (IOUMangerActivity) Const.getInstance().arrayList.get(1);
                    iouMangerActivity.initData();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each permission code retries its action once the permission is granted, and a denial
        // only shows a message. grantResults is checked for length first because it is empty when
        // the request is interrupted.
        if (requestCode == REQUEST_PERMISSION_CAMERA_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                CommonUtil.getInstance().showMessage(activity, "请在系统设置中开启相机权限");
            }
        }
        if (requestCode == MY_PERMISSIONS_READ_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                choosePhoto();
            } else {
                CommonUtil.getInstance().showMessage(activity, "请在系统设置中外部存储权限");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Without camera permission this only requests it and returns; onRequestPermissionsResult
     * calls back here once it is granted. With permission, the target is a .jpg in the app's
     * external Pictures directory, named by a yyyyMMddHHmmss timestamp, and its path is kept in
     * mImagePath for the result handler.
     */
    private void takePhoto() {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA_CODE);
        } else {
            // getExternalFilesDir lives on external storage, so it must be mounted; otherwise a
            // toast reports that no SD card was found.
            String sdcardState = Environment.getExternalStorageState();
            if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
                String appPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                String fileName = "/" + formatter.format(new Date()) + ".jpg";
                File dataFile = new File(appPath, fileName);
                mImagePath = dataFile.getAbsolutePath();
                // The camera writes the full image to fileUri, and SELECT_IMAGE_RESULT_CODE routes
                // the result to the camera branch of onActivityResult.
                Uri fileUri = Uri.fromFile(dataFile);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(intent, SELECT_IMAGE_RESULT_CODE);
            } else {
                Toast.makeText(this, "未找到SD卡!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Without READ_EXTERNAL_STORAGE this only requests it, and the pick restarts from
     * onRequestPermissionsResult once it is granted. With it, the gallery picker opens filtered to
     * images.
     */
    private void choosePhoto() {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_READ_EXTERNAL_STORAGE);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, RESULT_FROM_ALBUM);
        }
    }

    /**
     * Turns the picked URI into a file path. Content URIs are queried for the MediaStore DATA
     * column of the first row, file URIs give their path directly, and any other scheme keeps the
     * empty default. data must be non-null and carry a URI, since it is dereferenced at once.
     */
    private String setPhotoForMiuiSystem(Intent data) {
        String path = "";
        Uri localUri = data.getData();
        String scheme = localUri.getScheme();
        if ("content".equals(scheme)) {
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(localUri, filePathColumns,
                    null, null, null);
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePathColumns[0]);
            path = c.getString(columnIndex);
            c.close();
        } else if ("file".equals(scheme)) {
            path = localUri.getPath();
        }
        return path;
    }
}
