/*
 * Shows the user's IOUs in two swipe-refreshable lists, one for loans taken and one for invest
 * records, and a segmented control picks which list is visible. Each load sends two portal
 * requests at once with the same status filter. MyHandler routes each reply by its message code, 1
 * or 2, into the matching list and stops that list's spinner. The status button picks a filter
 * from two index-aligned arrays and reloads. The cancel, renew and settle actions post to the
 * server and, on success, reload both lists through initData.
 */
package com.wx.credit.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.wx.credit.R;
import com.wx.credit.adapter.IOCManagerAdapter;
import com.wx.credit.net.MyCallBack;
import com.wx.credit.net.XUtil;
import com.wx.credit.portal.QueryInvestLoanRequest;
import com.wx.credit.portal.QueryLoanRequest;
import com.wx.credit.util.CommonUtil;
import com.wx.credit.util.Const;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IOUMangerActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener {
    SegmentedGroup my_segmented;
	RadioButton my_loan;
	RadioButton my_invest;
	ListView listView;
	ListView investlistView;
	SwipeRefreshLayout id_swipe_borrow;
	SwipeRefreshLayout id_swipe_invest;
	Button selectBtn;
	
	
	/**
	 * Index-aligned with loanTypekeyArray: the label shown at position i in the picker is sent as
	 * the key at position i, so the two arrays must keep the same length and order.
	 */
	String loanTypeValueArray[] = { "全部", "逾期", "续期", "未到期", "到期" };
	String loanTypekeyArray[] = { "", "0607", "0606", "0610", "0611"		
		};
    /**
     * Status key sent with both list requests; it starts as the first key and only the picker in
     * rightAction changes it.
     */
    String loanType = "";

    IOCManagerAdapter adapter;
    List<JSONObject> datas;
    
    IOCManagerAdapter investAdapter;
    List<JSONObject> investdatas;

	/**
	 * Every initData call resets these, so a reload always asks for the first page again rather
	 * than the next one, and the replies replace the list contents instead of appending.
	 */
	int pageNum, pageSize;
	MyHandler handler;

	/**
	 * Choosing item 2, for example, shows its label on selectBtn, stores loanTypekeyArray[2] as
	 * the filter and reloads both lists.
	 */
	public void rightAction(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.icon);
		builder.setTitle("请选择状态");
		builder.setItems(loanTypeValueArray,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
                        selectBtn.setText(loanTypeValueArray[which]);
                        loanType = loanTypekeyArray[which];
						onRefresh();
					}
				});
		builder.show();
	}

	@Override
	public void onRefresh() {
		// Both swipe layouts register this activity as their listener, so pulling either one
		// reloads both lists, not only the visible one.
		initData();
	}

	@Override
	public void initData() {
		// Needs handler to be set already, which initView does, since both requests post their
		// replies through it.
		pageNum = 0;
		pageSize = 300;
		showProgressDialogNoCancel("加载中");
		// Message code 1 marks the loan reply and 2 the invest reply; MyHandler switches on these
		// codes, so they must match its cases.
		QueryLoanRequest lr = new QueryLoanRequest(handler, 1, pageNum,
				pageSize,loanType);
		lr.sendRequest();
		
		QueryInvestLoanRequest investRequest = new QueryInvestLoanRequest(handler, 2, pageNum,
				pageSize,loanType);
		investRequest.sendRequest();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_ioumanger);
		my_segmented = (SegmentedGroup) findViewById(R.id.my_segmented);
		// Registered before the check call at the end of initView, so that call fires
		// onCheckedChanged and sets the starting visibility.
		my_segmented.setOnCheckedChangeListener(this);
		my_loan = (RadioButton) findViewById(R.id.my_loan);
		my_invest = (RadioButton) findViewById(R.id.my_invest);
		selectBtn = (Button) findViewById(R.id.selectBtn);
		selectBtn.setVisibility(View.VISIBLE);
		handler = new MyHandler();
		setTitleName("借条管理");
        
        investlistView = (ListView) findViewById(R.id.investlistView);
        investdatas = new ArrayList<>();
        investAdapter = new IOCManagerAdapter(this, investdatas);
        // Only the invest-side adapter gets this flag; the loan adapter keeps its default.
        investAdapter.invest = true;
        investlistView.setAdapter(investAdapter);

		
        listView = (ListView) findViewById(R.id.listView);
        datas = new ArrayList<>();
		adapter = new IOCManagerAdapter(this, datas);
		listView.setAdapter(adapter);
		
		id_swipe_borrow = (SwipeRefreshLayout) findViewById(R.id.id_swipe_borrow);
		id_swipe_borrow.setOnRefreshListener(this);
		id_swipe_invest = (SwipeRefreshLayout) findViewById(R.id.id_swipe_invest);
    	id_swipe_invest.setOnRefreshListener(this);
		
		// Must stay after both swipe layouts are looked up, because the listener it fires changes
		// their visibility and would otherwise hit null fields.
		my_segmented.check(R.id.my_loan);
	}



	public class MyHandler extends CommonHandler {
		public MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle;
			String resultStr;
			int what = msg.what;
			// Any other message code is ignored after the base handler has seen it.
			switch (what) {
			case 1:
				bundle = msg.getData();
				resultStr = bundle.getString("result");
				pageLoanRequest(resultStr);
                // The spinner stops after parsing, whether the JSON reply was accepted, rejected
                // or malformed, because the parse method catches its own JSON errors.
                id_swipe_borrow.setRefreshing(false);
				break;
			case 2:
				bundle = msg.getData();
				resultStr = bundle.getString("result");
				pageInvestLoanRequest(resultStr);
				id_swipe_invest.setRefreshing(false);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * A nonzero resultFlag shows the server's resultMsg and leaves the old rows in place. A zero
	 * flag replaces investdatas with the resultEntity objects in order, so a reply with three
	 * entries gives exactly three rows. Unparsable JSON shows a generic busy dialog.
	 */
	public void pageInvestLoanRequest(String resultStr) {
		try {
			JSONObject resultJson = new JSONObject(resultStr);
			int resultFlag = resultJson.getInt("resultFlag");
			if (resultFlag != 0) {
				CommonUtil.getInstance().showDialog(activity, resultJson.getString("resultMsg"));
			} else {// ok
				// Cleared only after the flag check passes; if an entry fails to parse midway, the
				// list stays partly filled and the adapter is not updated.
				investdatas.clear();
                JSONArray resultEntity = resultJson.getJSONArray("resultEntity");
				for (int i = 0; i < resultEntity.length(); i++) {
					JSONObject job = resultEntity.getJSONObject(i);
					investdatas.add(job);
				}
				investAdapter.update(investdatas);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
			CommonUtil.getInstance().showDialog(activity, "系统忙，请稍后重试…");
		}
	}
	/**
	 * Same handling as pageInvestLoanRequest, but it fills datas and the loan adapter.
	 */
	public void pageLoanRequest(String resultStr) {
		try {
			JSONObject resultJson = new JSONObject(resultStr);
			int resultFlag = resultJson.getInt("resultFlag");
			if (resultFlag != 0) {
				CommonUtil.getInstance().showDialog(activity,
						resultJson.getString("resultMsg"));
			} else {// ok
				datas.clear();
                JSONArray resultEntity = resultJson.getJSONArray("resultEntity");
				for (int i = 0; i < resultEntity.length(); i++) {
					JSONObject job = resultEntity.getJSONObject(i);
					datas.add(job);
				}
				adapter.update(datas);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			CommonUtil.getInstance().showDialog(activity, "系统忙，请稍后重试…");
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only one list is visible at a time; both still hold data, because initData loads both.
		switch (checkedId) {
		case R.id.my_loan:
			id_swipe_borrow.setVisibility(View.VISIBLE);
			id_swipe_invest.setVisibility(View.GONE);
			break;
		case R.id.my_invest:
			id_swipe_borrow.setVisibility(View.GONE);
			id_swipe_invest.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	
		// 取消借条
		public void cancelLoan(String loanId) {
			String url = Const.getInstance().BASE_URL + "loan/cancel";
			Map<String, Object> map = new HashMap<>();
			map.put("loanId", loanId);
			showProgressDialog("加载中");
			// The progress dialog is closed first on both success and error, so it goes away
			// whatever the reply holds.
			XUtil.Post(url, map, new MyCallBack<String>() {
				@Override
				public void onSuccess(String resultStr) {
					super.onSuccess(resultStr);
					closeProgressDialog();
					try {
						JSONObject resultJson = new JSONObject(resultStr);
						int resultFlag = resultJson.getInt("resultFlag");
						if (resultFlag != 0) {
							CommonUtil.getInstance().showDialog(activity, resultJson.getString("resultMsg"));
						} else {// ok
							// Reloading both lists with the current filter shows the cancelled
							// IOU's new state; a malformed reply is only logged, with no message
							// shown.
							initData();
							CommonUtil.getInstance().showMessage(activity, "借条已取消");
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
		
		
		// 申请续期, invest = false 是借款人消息
       public void askRenew(final boolean invest, String loanId) {
   		String url = Const.getInstance().BASE_URL + "loan/askRenew";
    	// When invest is true, the lender-side confirm endpoint is used and the id is sent under
    	// loanInvestId; when false, renewal is requested with the id under loanId.
    	if (invest) 
    	   url = Const.getInstance().BASE_URL + "loan/confirmRenew";

   		Map<String, Object> map = new HashMap<>();
   		if (invest) 
		   map.put("loanInvestId", loanId);
    	else
		   map.put("loanId", loanId);
   		showProgressDialog("加载中");
   		XUtil.Post(url, map, new MyCallBack<String>() {
   			@Override
   			public void onSuccess(String resultStr) {
   				super.onSuccess(resultStr);
   				closeProgressDialog();
   				try {
   					JSONObject resultJson = new JSONObject(resultStr);
   					int resultFlag = resultJson.getInt("resultFlag");
   					if (resultFlag != 0) {
   						CommonUtil.getInstance().showDialog(activity,
   								resultJson.getString("resultMsg"));
   					} else {// ok
   						initData();
						// invest is final because this callback reads it to pick the toast text.
						if (invest) {
						    CommonUtil.getInstance().showMessage(activity, "续期已确认");
                        } else {
   						    CommonUtil.getInstance().showMessage(activity,
							  	"您的续期申请已发出，请等续期已确认待出借人确认");
						}   										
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
        * Posts loanId to loan/payOff. A zero resultFlag reloads both lists and shows a settled
        * toast; a nonzero flag shows the server's resultMsg.
        */
       public void settle(final String loanId) {
   		String url = Const.getInstance().BASE_URL + "loan/payOff";
   		Map<String, Object> map = new HashMap<>();
   		map.put("loanId", loanId);
   		showProgressDialog("加载中");
   		XUtil.Post(url, map, new MyCallBack<String>() {
   			@Override
   			public void onSuccess(String resultStr) {
   				super.onSuccess(resultStr);
   				closeProgressDialog();
   				try {
   					JSONObject resultJson = new JSONObject(resultStr);
   					int resultFlag = resultJson.getInt("resultFlag");
   					if (resultFlag != 0) {
   						CommonUtil.getInstance().showDialog(activity,
   								resultJson.getString("resultMsg"));
   					} else {// ok
   						initData();
						CommonUtil.getInstance().showMessage(activity,
							"您的借款已结清");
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
