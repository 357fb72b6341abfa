/*
 * Lets the user compose and publish a loan note: principal, term in days and annual rate are typed
 * in, and the total due is recomputed on each edit. Loan purposes and release periods come from
 * dictionary requests (codes "05" and "08") and are picked in list dialogs. Recipients come back
 * from ChooseFriendActivity. Publishing sends a PublicLoanRequest, and its results come back
 * through MyHandler keyed by message code: 999 stores the new loanId and asks for the agreement,
 * and 1000 opens SignActivity. handler is created in initView, so initView must run before
 * initData or any request that reports to it.
 */
package com.wx.credit.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wx.credit.R;
import com.wx.credit.net.MyCallBack;
import com.wx.credit.net.XUtil;
import com.wx.credit.portal.GetDictByCodeRequest;
import com.wx.credit.portal.GetLoadAgreement;
import com.wx.credit.portal.PublicLoanRequest;
import com.wx.credit.util.CommonUtil;
import com.wx.credit.util.Const;
import com.wx.credit.util.Log;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 标题：借条发布
 */
public class IOUIssuedActivity extends BaseActivity {

	/**
	 * Each TextView's tag holds the index of the chosen dictionary entry, and bAgree's tag holds 0
	 * or 1 for the agreement checkbox; pageRelease reads all three tags.
	 */
	TextView tvLoanPurpose, tvpubliishDay, tvTotal;
	EditText etLoanMoney, etLoanDay, etInterestRate;
	Button bAgree;
	/**
	 * Parallel arrays: the key arrays hold each entry's "id" and the value arrays its "name" at
	 * the same index. They stay null until a dictionary result arrives, and the click handlers use
	 * that to decide whether to fetch again.
	 */
	String[] pageLoanPurposeKeyArray = null;
	String[] pageLoanPurposeValueArray = null;
	String[] pageLoanReleasePeriodKeyArray = null;
	String[] pageLoanReleasePeriodValueArray = null;
	/**
	 * Recipient string returned by ChooseFriendActivity; the empty string means nobody is chosen,
	 * and pageRelease refuses to publish in that case.
	 */
	String users = "";

	private TextWatcher loanMoneyTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Recomputes on every principal edit without the principal check the other two
			// watchers run first.
			pageCalculation();
		}
	};
	private TextWatcher interestRateTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// An invalid principal shows its dialog here and leaves the total unchanged.
			if (pageJudgmentLoanMoney())
				pageCalculation();
		}
	};

	private TextWatcher loadDayTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (pageJudgmentLoanMoney())
				pageCalculation();
		}
	};

	@Override
	public void initView() {
		// 设置内容布局
		setContentView(R.layout.activity_iouissued);
		handler = new MyHandler();
		setTitleName("借 条 发 布");

		tvLoanPurpose = (TextView) findViewById(R.id.tvLoanPurpose);
		tvpubliishDay = (TextView) findViewById(R.id.tvpubliishDay);
		etLoanMoney = (EditText) findViewById(R.id.etLoanMoney);
		etLoanMoney.addTextChangedListener(loanMoneyTextWatcher);

		etLoanDay = (EditText) findViewById(R.id.etLoanDay);
		etLoanDay.addTextChangedListener(loadDayTextWatcher);

		etInterestRate = (EditText) findViewById(R.id.etInterestRate);
		etInterestRate.addTextChangedListener(interestRateTextWatcher);

		tvTotal = (TextView) findViewById(R.id.tvTotal);
		bAgree = (Button) findViewById(R.id.bAgree);

	}

	@Override
	public void initData() {

		// Both requests report back through handler, with message codes 5 and 8 matching the case
		// labels in MyHandler.
		showProgressDialogNoCancel("请求中");
		GetDictByCodeRequest gdcr05 = new GetDictByCodeRequest(handler, 5, "05");
		gdcr05.sendRequest();

		GetDictByCodeRequest gdcr08 = new GetDictByCodeRequest(handler, 8, "08");
		gdcr08.sendRequest();
	}

	/**
	 * 页面点击 借款用途
	 * 
	 * @param target
	 */
	public void pageLoanPurpose(View target) {

		// If the dictionary is loaded, the dialog is shown; otherwise it is requested again, and
		// the user must tap once more after it arrives.
		if (pageLoanPurposeValueArray != null) {
			pageDialog();
		} else {

			showProgressDialogNoCancel("请求中");
			GetDictByCodeRequest gdcr05 = new GetDictByCodeRequest(handler, 5, "05");
			gdcr05.sendRequest();
		}

	}

	/**
	 * 页面点击 选择好友
	 * 
	 * @param target
	 */
	public void pageChooseFriend(View target) {

		Intent intent = new Intent(activity, ChooseFriendActivity.class);
		intent.putExtra("users", users);
		// Request code 100; the picked recipients come back in onActivityResult.
		startActivityForResult(intent, 100);
	}

	/**
	 * 点击页面 借款发布期
	 * 
	 * @param target
	 */
	public void pagePublishDay(View target) {

		if (pageLoanReleasePeriodValueArray != null) {
			pagePublishDayDialog();
		} else {

			showProgressDialogNoCancel("请求中");
			GetDictByCodeRequest gdcr08 = new GetDictByCodeRequest(handler, 8, "08");
			gdcr08.sendRequest();
		}

	}

	/**
	 * 页面 借款协议点击
	 * 
	 * @param target
	 */
	public void loanAgreement(View target) {

		// Posts an empty parameter map and opens BorrowMoneySignActivity with a URL taken from the
		// reply.
		String url = Const.getInstance().BASE_URL + "dict/getSysCfgDict";
		Map<String, Object> map;
		map = new HashMap<String, Object>();
		showProgressDialogNoCancel("请求中");
		XUtil.Post(url, map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				closeProgressDialog();
				try {
					JSONObject resultJson = new JSONObject(result);
					if (resultJson.getInt("resultFlag") != 0) {
						CommonUtil.getInstance().showDialog(activity, resultJson.getString("resultMsg"));
					} else {

						JSONArray da = (JSONArray) resultJson.get("resultEntity");
						// Takes the "keyword" of the fifth entry (index 4) as the agreement URL;
						// with fewer entries getJSONObject throws JSONException, which is caught
						// below, and no screen opens.
						String agreementUrl = da.getJSONObject(4).optString("keyword");

						Intent intent = new Intent(activity, BorrowMoneySignActivity.class);
						intent.putExtra("agreementUrl", agreementUrl);
						intent.putExtra("showdetail", "showdetail");
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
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
	 * 页面 点击 借条发布，拿到输入框中的数据
	 * 
	 * @param target
	 */
	public void pageRelease(View target) {

		// Checks run in a fixed order and stop at the first failure, so the user sees one
		// complaint at a time.
		if (!pageJudgmentLoanMoney())
			return;
		if (!pageJudgmentLoanDay())
			return;
		if (!pageJudgmentInterestRate())
			return;

		// Tag 1 is set only by pageAgree when the checkbox is ticked.
		if (Integer.valueOf(bAgree.getTag().toString()) != 1) {
			CommonUtil.getInstance().showDialog(activity, "请先阅读相关协议");
			return;
		}

		if (tvLoanPurpose.getTag() == null) {
			CommonUtil.getInstance().showDialog(activity, "还未选择借款用途");
			return;
		}

		if (tvpubliishDay.getTag() == null) {
			CommonUtil.getInstance().showDialog(activity, "还未选择借款发布期");
			return;
		}
		if (users.equals("")) {
			CommonUtil.getInstance().showDialog(activity, "请选择发布对象");
			return;
		}

		// 发布借条消息
		double pTotal = Double.valueOf(tvTotal.getText().toString().trim());
		double pLoanMoney = Double.valueOf(etLoanMoney.getText().toString().trim());
		// Amounts go out in hundredths. Formatting to two decimals before longValue rounds away
		// float error: principal 1000 with total 1009.86 gives a product just under 986, which
		// would truncate to 985 but formats to "986.00" and becomes 986.
		long interestMoney = Double.valueOf(new DecimalFormat("#0.00").format((pTotal - pLoanMoney) * 100)).longValue();
		// The rate is sent times 100, so 12 becomes 1200.
		long interestRate = Long.valueOf(etInterestRate.getText().toString().trim()) * 100;
		long loadDay = Long.valueOf(etLoanDay.getText().toString().trim());
		long loanMoney = Double.valueOf(new DecimalFormat("#0.00").format(pLoanMoney * 100)).longValue();
		// The chosen dialog index stored in the tag selects the matching dictionary id, not the
		// displayed name.
		String loanUsage = pageLoanPurposeKeyArray[Integer.valueOf(tvLoanPurpose.getTag().toString())];
		String publishDay = pageLoanReleasePeriodKeyArray[Integer.valueOf(tvpubliishDay.getTag().toString())];
		long repaymentMoney = Double.valueOf(new DecimalFormat("#0.00").format(pTotal * 100)).longValue();

		showProgressDialogNoCancel("发布中");
		// The reply arrives as message 999 and is handled by pagePublicLoanRequest.
		PublicLoanRequest plr = new PublicLoanRequest(handler, 999, interestMoney, interestRate, loadDay, loanMoney,
				loanUsage, publishDay, repaymentMoney, users);
		plr.sendRequest();

	}

	/**
	 * 页面判断借款本金的合法性
	 * 
	 * @return
	 */
	public boolean pageJudgmentLoanMoney() {

		// Accepts only whole positive multiples of ten, such as 10, 20 or 1000.
		String pLoanMoneyStr = etLoanMoney.getText().toString().trim();
		if (pLoanMoneyStr.equals("")) {
			// An empty field gets a message instead of a dialog, since the watchers run this on
			// each keystroke.
			CommonUtil.getInstance().showMessage(activity, "借款金额未输入");
			return false;
		} else {

			Long pLoanMoney = null;
			try {
				pLoanMoney = Long.valueOf(pLoanMoneyStr);
			} catch (Exception e) {
				CommonUtil.getInstance().showDialog(activity, "借款金额输入非法内容");
				return false;
			}
			// Integer division rejects 0 to 9 and every negative value: 5/10 is 0 and -15/10 is
			// -1.
			if (pLoanMoney / 10 <= 0) {
				CommonUtil.getInstance().showDialog(activity, "借款金额输入错误；请输入10的整数倍");
				return false;
			} else if (pLoanMoney % 10 > 0) {
				CommonUtil.getInstance().showDialog(activity, "借款金额输入错误；请输入10的整数倍");
				return false;
			}
		}
		return true;
	}

	/**
	 * 获取借款协议id成功后，返回给页面
	 * 
	 * @param result
	 *            网络请求成功，返回的json结构体
	 */
	public void pageLoadAgreement(String result) {

		// Handles message 1000. The principal and term are passed to SignActivity as the raw field
		// text, not in hundredths.
		try {
			JSONObject resultJson = new JSONObject(result);
			if (resultJson.getInt("resultFlag") != 0) {
				CommonUtil.getInstance().showDialog(activity, resultJson.getString("resultMsg"));
			} else {
				JSONObject resultEntity = (JSONObject) resultJson.get("resultEntity");
				String agreementId = resultEntity.getString("agreementId");
				String agreementUrl = resultEntity.getString("agreementUrl");
				Intent intent = new Intent(activity, SignActivity.class);
				intent.putExtra("agreementId", agreementId);
				intent.putExtra("agreementUrl", agreementUrl);
				intent.putExtra("loanMoney", etLoanMoney.getText().toString().trim());
				intent.putExtra("loadDay", etLoanDay.getText().toString().trim());
				startActivity(intent);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 借条发布协议
	 * 
	 * @param result
	 *            网络请求成功，返回的json结构体
	 */
	public void pagePublicLoanRequest(String result) {
		try {

			// Closes the "发布中" dialog before parsing, so it is dismissed whatever the reply says.
			closeProgressDialog();
			JSONObject resultJson = new JSONObject(result);
			if (resultJson.getInt("resultFlag") != 0) {
				CommonUtil.getInstance().showDialog(activity, resultJson.getString("resultMsg"));
			} else {
				JSONObject jb = (JSONObject) resultJson.get("resultEntity");
				String loanId = jb.getString("loanId");
				
				SharedPreferences sp = getSharedPreferences("local",MODE_PRIVATE);
				SharedPreferences.Editor et = sp.edit();
				et.putString("loanId", loanId);
				// commit writes synchronously, so the id is stored before the agreement request
				// below starts.
				et.commit();
				
				showProgressDialogNoCancel("读取借款协议");
				GetLoadAgreement plr = new GetLoadAgreement(handler,1000,loanId);
				// Chains the second step: the agreement reply comes back as message 1000 and is
				// handled by pageLoadAgreement.
				plr.sendRequest();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 下单支付
	 * @param loanId
	 *            借条id
	 */
	public void prepareOrder(String loanId) {

		// Asks the server to prepare a payment order for the loan and passes the signed fields it
		// returns to the WeChat SDK as a PayReq.
		String url = Const.getInstance().BASE_URL + "pay/prepareOrder";
		Map<String, Object> map;
		map = new HashMap<String, Object>();
		map.put("loanId", loanId);
		map.put("payMethod", 2);
		map.put("payProduct", 1);

		showProgressDialog("加载中");
		XUtil.Post(url, map, new MyCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				closeProgressDialog();
				try {
					JSONObject resultJson = new JSONObject(result);
					if (resultJson.getInt("resultFlag") != 0) {
						CommonUtil.getInstance().showDialog(activity, resultJson.getString("resultMsg"));
					} else {

						JSONObject jb = (JSONObject) resultJson.get("resultEntity");
						// This first API instance is created without an app id and is used only to
						// register the id from the reply.
						IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, null);
						String appid = jb.getString("appid");
						String partnerid = jb.getString("partnerid");
						String prepayid = jb.getString("prepayid");
						String packageValue = jb.getString("package");
						String noncestr = jb.getString("noncestr");
						String timestamp = jb.getString("timestamp");
						// Every field is read with getString, so a missing key throws
						// JSONException and no payment request is sent.
						String sign = jb.getString("sign");

						// 将该app注册到微信
						msgApi.registerApp(appid);

						// 创建带appid的微信接口实例
						IWXAPI api = WXAPIFactory.createWXAPI(activity, appid);

						PayReq req = new PayReq();
						req.appId = appid;
						req.partnerId = partnerid;
						req.prepayId = prepayid;
						req.packageValue = packageValue;
						req.nonceStr = noncestr;
						req.timeStamp = timestamp;
						req.sign = sign;
						// sendReq hands the request to the WeChat client; this method receives no
						// payment outcome.
						api.sendReq(req);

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
	 * 获取借款发布期
	 * 
	 * @param result
	 *            网络请求成功，返回的json结构体
	 */
	public void pageGetDictByCodeRequest08(String result) {

		// Handles message 8. The reply's resultFlag is not checked here; parsing depends only on
		// the resultEntity array.
		try {
			JSONObject resultJson = new JSONObject(result);
			JSONArray da = resultJson.getJSONArray("resultEntity");
			int length = da.length();
			pageLoanReleasePeriodKeyArray = new String[length];
			pageLoanReleasePeriodValueArray = new String[length];
			for (int i = 0; i < length; i++) {
				JSONObject jb = da.getJSONObject(i);
				pageLoanReleasePeriodKeyArray[i] = jb.getString("id");
				pageLoanReleasePeriodValueArray[i] = jb.getString("name");
			}
			// Preselects the first period and sets tag 0, so the tvpubliishDay check in
			// pageRelease passes without a dialog pick; at least one entry is needed.
			tvpubliishDay.setText(pageLoanReleasePeriodValueArray[0]);
			tvpubliishDay.setTag(0);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取借款用途
	 * 
	 * @param result
	 *            网络请求成功，返回的json结构体
	 */
	public void pageGetDictByCodeRequest05(String result) {
		// Handles message 5 and works the same way as the 08 handler, for loan purposes.
		try {
			JSONObject resultJson = new JSONObject(result);
			JSONArray da = resultJson.getJSONArray("resultEntity");
			int length = da.length();
			pageLoanPurposeKeyArray = new String[length];
			pageLoanPurposeValueArray = new String[length];
			for (int i = 0; i < length; i++) {
				JSONObject jb = da.getJSONObject(i);
				pageLoanPurposeKeyArray[i] = jb.getString("id");
				pageLoanPurposeValueArray[i] = jb.getString("name");
			}
			// Preselects the first purpose with tag 0, as in the period handler.
			tvLoanPurpose.setText(pageLoanPurposeValueArray[0]);
			tvLoanPurpose.setTag(0);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the loaded purpose names; the tapped index becomes the tag that pageRelease maps back
	 * to an id.
	 */
	public void pageDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.icon);
		builder.setTitle("请选择借款用途");
		// 第二个参数是具体的选项
		builder.setItems(pageLoanPurposeValueArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tvLoanPurpose.setText(pageLoanPurposeValueArray[which]);
				tvLoanPurpose.setTag(which);
			}
		});
		// 显示出该对话框
		builder.show();
	}

	/**
	 * Same pattern as pageDialog, for release periods.
	 */
	public void pagePublishDayDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.icon);
		builder.setTitle("请选择借款发布期");
		// 第二个参数是具体的选项
		builder.setItems(pageLoanReleasePeriodValueArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tvpubliishDay.setText(pageLoanReleasePeriodValueArray[which]);
				tvpubliishDay.setTag(which);
			}
		});
		// 显示出该对话框
		builder.show();
	}

	/**
	 * 页面判断利率的合法性
	 * 
	 * @return
	 */
	public boolean pageJudgmentInterestRate() {

		// Returns true only for a whole number from 0 to 24. An empty field resets the total to 0
		// and returns false without a dialog.
		String interestRateStr = etInterestRate.getText().toString().trim();
		if (interestRateStr.equals("")) {
			tvTotal.setText(" 0 ");
		} else {
			Long pInterestRate = null;
			try {
				pInterestRate = Long.valueOf(interestRateStr);
			} catch (Exception e) {
				CommonUtil.getInstance().showDialog(activity, "利率输入非法内容");
				return false;
			}
			if (pInterestRate < 0 || pInterestRate > 24) {
				CommonUtil.getInstance().showDialog(activity, "年利率为0-24之间");
				// setText fires interestRateTextWatcher again, so the total is recomputed at once
				// with the rate set to 24, while this call still returns false.
				etInterestRate.setText("24");
				// Puts the cursor after the replaced text.
				etInterestRate.setSelection(etInterestRate.getText().toString().trim().length());
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 页面判断期限的合法性
	 * 
	 * @return
	 */
	public boolean pageJudgmentLoanDay() {

		// Same scheme as the rate check: empty clears the total, and the term must parse as a
		// whole number from 0 to 1826.
		String loanDayStr = etLoanDay.getText().toString().trim();
		if (loanDayStr.equals("")) {
			tvTotal.setText(" 0 ");
		} else {
			Long pLoanDay = null;
			try {
				pLoanDay = Long.valueOf(loanDayStr);
			} catch (Exception e) {
				CommonUtil.getInstance().showDialog(activity, "利率输入非法内容");
				return false;
			}
			if (pLoanDay < 0 || pLoanDay > 1826) {
				CommonUtil.getInstance().showDialog(activity, "期限不超过5年");
				// Like the rate reset, this setText fires loadDayTextWatcher and recomputes with
				// 1825 days.
				etLoanDay.setText("1825");
				etLoanDay.setSelection(etLoanDay.getText().toString().trim().length());
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 页面计算到期应还总额（本金加利息）
	 */
	public void pageCalculation() {
		// Term and rate are checked first, and each returns false while its field is empty, so the
		// total updates only once all three fields are filled.
		if (!pageJudgmentLoanDay())
			return;
		if (!pageJudgmentInterestRate())
			return;
		// 借款金额
		String pLoanMoneyStr = etLoanMoney.getText().toString().trim();
		if (pLoanMoneyStr.equals("")) {
			CommonUtil.getInstance().showMessage(activity, "借款金额未输入");
			return;
		} else {
			Double pLoanMoney = Double.valueOf(pLoanMoneyStr);
			// 借款期限
			Double pLoanDay = Double.valueOf(etLoanDay.getText().toString().trim());
			// 利率
			Double pInterestRate = Double.valueOf(etInterestRate.getText().toString().trim());

			Log.e("pLoanMoney==" + pLoanMoney);
			Log.e("pLoanDay==" + pLoanDay);
			Log.e("pInterestRate==" + pInterestRate);

			// 利息
			double s1 = pLoanMoney * (pInterestRate / 100 / 365 * pLoanDay);
			s1 = pLoanMoney + s1;
			// 取两位小数
			s1 = Double.valueOf(new DecimalFormat("#0.00").format(s1));
			// The spaces are for display only; pageRelease trims them before parsing.
			tvTotal.setText(" " + s1 + " ");
		}

	}

	/**
	 * 页面点击 同意协议
	 */
	public void pageAgree(View target) {
		// Switches the tag between 0 and 1 and swaps the checkbox image to match.
		if (Integer.valueOf(bAgree.getTag().toString()) == 0) {
			bAgree.setTag(1);
			bAgree.setBackgroundResource(R.drawable.btn_check_yes);
		} else {
			bAgree.setTag(0);
			bAgree.setBackgroundResource(R.drawable.btn_check_no);
		}
	}

	// 定义Handler对象
	public class MyHandler extends CommonHandler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 获取出标识符
			int flag = msg.what;
			// Routes each result by the code given when its request was built; any other code gets
			// only the base class handling.
			switch (flag) {
			case 5:
				pageGetDictByCodeRequest05(msg.getData().getString("result"));
				break;
			case 8:
				pageGetDictByCodeRequest08(msg.getData().getString("result"));
				break;
			case 999:
				pagePublicLoanRequest(msg.getData().getString("result"));
				break;
			case 1000:
				pageLoadAgreement(msg.getData().getString("result"));
				break;
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Replaces users whenever a result carries data, whatever the request or result code.
		if (data != null) {
			users = data.getStringExtra("users");
		}
	}

}
