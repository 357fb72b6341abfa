/*
 * Binds a list of loan records, each an org.json JSONObject, to the rows of a list inside
 * IOUMangerActivity. Each row shows the parties, amounts, rate, dates, voucher upload times and a
 * status label. The public invest flag switches every row between the lender's view and the
 * borrower's view, which changes labels, buttons and click targets. Row taps and the repayment
 * button open InvestDetailActivity for the loan. The renewal, cancel and settle buttons call back
 * into the hosting activity.
 */
package com.wx.credit.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wx.credit.R;
import com.wx.credit.activity.IOUMangerActivity;
import com.wx.credit.activity.InvestDetailActivity;
import com.wx.credit.util.CommonUtil;

import java.util.List;

import org.json.JSONObject;

public class IOCManagerAdapter extends BaseAdapter {
	private List<JSONObject> datas;
	/**
	 * The same object as mContext, cast so that button clicks can call cancelLoan, askRenew and
	 * settle on the hosting activity.
	 */
	IOUMangerActivity iouMangerActivity;
	/**
	 * Set by the caller; true gives the lender's view of each row. Click listeners read this field
	 * when clicked, not when the row was bound, so changing it without a refresh changes what
	 * existing rows do.
	 */
	public boolean invest;
	public ProgressDialog pdDialog = null;

	public IOCManagerAdapter(Context mContext, List<JSONObject> datas) {
		this.datas = datas;
		this.mContext = mContext;
		// The context must be an IOUMangerActivity; any other Context makes this cast throw
		// ClassCastException.
		iouMangerActivity = (IOUMangerActivity) mContext;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and are not tied to a loan.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so each row starts
		// from the layout's own visibilities and texts.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.icomanage_item, null, false);
		TextView etUserName = (TextView) view.findViewById(R.id.etUserName);
		TextView identifier = (TextView) view.findViewById(R.id.identifier);
		TextView pay = (TextView) view.findViewById(R.id.pay);
		TextView capital = (TextView) view.findViewById(R.id.capital);
		TextView rate = (TextView) view.findViewById(R.id.rate);
		TextView tvPublishTime = (TextView) view.findViewById(R.id.tvPublishTime);
		TextView repaymentDate = (TextView) view
				.findViewById(R.id.tvBorrowTime);
		LinearLayout bottom = (LinearLayout) view.findViewById(R.id.bottom);

		Button repayment = (Button) view.findViewById(R.id.repayment);
		Button renewal = (Button) view.findViewById(R.id.renewal);
		Button settle = (Button) view.findViewById(R.id.settle);
		LinearLayout renewalLayout= (LinearLayout) view.findViewById(R.id.renewalLayout);
		TextView loanvoucherDate= (TextView) view.findViewById(R.id.loanvoucherDate);
		TextView payvoucherDate= (TextView) view.findViewById(R.id.payvoucherDate);
		TextView renewalDate= (TextView) view.findViewById(R.id.renewalDate);
		TextView loanStatusImg = (TextView) view.findViewById(R.id.loanStatusImg);
		
		// Optional fields start hidden and are shown below only when their value is present.
		repayment.setVisibility(View.GONE);
		loanvoucherDate.setVisibility(View.GONE);
		renewalLayout.setVisibility(View.GONE);
		payvoucherDate.setVisibility(View.GONE);
		
		final JSONObject data = datas.get(position);
		
		// Android's JSONObject returns the text "null" for a JSON null, so comparing against
		// "null" is what detects a missing upload time.
		if(data.optString("loanUploadTime")!=null && !data.optString("loanUploadTime").equals("null")){
			payvoucherDate.setText("放款凭证:" + data.optString("loanUploadTime"));
			payvoucherDate.setVisibility(View.VISIBLE);
		}
		
		if(data.optString("repaymentUploadTime")!=null && !data.optString("repaymentUploadTime").equals("null")){
			loanvoucherDate.setText("还款凭证:" + data.optString("repaymentUploadTime"));
			loanvoucherDate.setVisibility(View.VISIBLE);
		}
		
		if(data.optString("renewTime")!=null && !data.optString("renewTime").equals("null")){
			renewalDate.setText(data.optString("renewTime"));
			renewalLayout.setVisibility(View.VISIBLE);
			renewalDate.setVisibility(View.VISIBLE);
		}
		
		etUserName.setText("");
			// The lender view always shows the name, while the borrower view shows it only when
			// loanName is not a JSON null.
			if(invest){
				etUserName.setText( "借给：" + data.optString("loanName"));
			}else{
				if(data.optString("loanName")!=null && !data.optString("loanName").equals("null")){
					etUserName.setText( "出借人：" + data.optString("loanName"));
				}
			}
			
			String loanStatus = data.optString("loanStatus");

			pay.setText( CommonUtil.getInstance().getDecimalString( data.optDouble("repaymentMoney"))  );
			capital.setText(CommonUtil.getInstance().getDecimalString(  data.optDouble("loanMoney"))  );
			rate.setText(data.optString("interestRate") + "%");
			// Keeps the first ten characters, the date part of a timestamp shaped like yyyy-MM-dd
			// HH:mm:ss. createTime must be at least ten characters long, or substring throws.
			tvPublishTime.setText("发布日期:" + data.optString("createTime").substring(0, 10));
			repaymentDate.setVisibility(View.GONE);
			if(data.optString("repaymentDate")!= null && !data.optString("repaymentDate").equals("null") ){
				repaymentDate.setVisibility(View.VISIBLE);
				repaymentDate.setText("还款日期:" + data.optString("repaymentDate").substring(0, 10));
			}
			// Captured as final so the click listeners created below can use it.
			final String loanId = data.optString("loanId");

			if(data.optString("loanNbr").equals("null")){
				identifier.setText("");
				identifier.setVisibility(View.GONE);
			}else{
				identifier.setText("借条编号:" + data.optString("loanNbr"));
				identifier.setVisibility(View.VISIBLE);
			}

			/*
			 * 按钮的显示
			 */
			if (invest) {
				// Each known status code gets a label and a color. A code not listed here leaves
				// loanStatusImg with the layout's text.
				if (loanStatus.equals("0605")) {
					loanStatusImg.setText("待结清确认");
					loanStatusImg.setTextColor(loanStatusImg.getResources().getColor(R.color.loan_blue));
				} else if (loanStatus.equals("0608")) {
					loanStatusImg.setText("已还清");
					loanStatusImg.setTextColor(loanStatusImg.getResources().getColor(R.color.load_green));
				} else if (loanStatus.equals("0606")) {
					loanStatusImg.setText("续期中");
					loanStatusImg.setTextColor(loanStatusImg.getResources().getColor(R.color.loan_blue));
				} else if (loanStatus.equals("0607")) {
					loanStatusImg.setText("已逾期");
					loanStatusImg.setTextColor(loanStatusImg.getResources().getColor(R.color.load_red));
				} else if (loanStatus.equals("0609")) {
					loanStatusImg.setText("待放款凭证上传");
					loanStatusImg.setTextColor(loanStatusImg.getResources().getColor(R.color.loan_yellow));
				} else if (loanStatus.equals("0610")) {
					loanStatusImg.setText("已投资");
					loanStatusImg.setTextColor(loanStatusImg.getResources().getColor(R.color.load_green));
				}

				renewal.setText("确定续期");
				// optBoolean gives false when isRenew is absent, which hides the renewal button.
				if (data.optBoolean("isRenew")) {
					renewal.setVisibility(View.VISIBLE);
				} else {
					renewal.setVisibility(View.GONE);
				}

/*
 * 如果为待放款凭证上传，则（1）显示上传放款凭证按钮，
 */
				if (loanStatus.equals("0609")) {//待放款凭证上传
					// The voucher-upload action reuses the repayment button and its click handler,
					// which opens the detail screen.
					repayment.setVisibility(View.VISIBLE);
					repayment.setText("上传凭证");
				}

				if (loanStatus.equals("0605")) {
					settle.setVisibility(View.VISIBLE);
				} else {
					settle.setVisibility(View.GONE);
				}
			} else {
				// Borrower view: the same codes mostly get the borrower's wording, and 0601
				// appears only on this side.
				if (loanStatus.equals("0601")) {
					loanStatusImg.setText("已发布");
					loanStatusImg.setTextColor(loanStatusImg.getResources().getColor(R.color.loan_blue));
				} else if (loanStatus.equals("0605")) {
					loanStatusImg.setText("待对方确认");
					loanStatusImg.setTextColor(loanStatusImg.getResources().getColor(R.color.loan_blue));
				} else if (loanStatus.equals("0608")) {
					loanStatusImg.setText("已还清");
					loanStatusImg.setTextColor(loanStatusImg.getResources().getColor(R.color.load_green));
				} else if (loanStatus.equals("0606")) {
					loanStatusImg.setText("续期中");
					loanStatusImg.setTextColor(loanStatusImg.getResources().getColor(R.color.loan_blue));
				} else if (loanStatus.equals("0607")) {
					loanStatusImg.setText("已逾期");
					loanStatusImg.setTextColor(loanStatusImg.getResources().getColor(R.color.load_red));
				} else if (loanStatus.equals("0609")) {
					loanStatusImg.setText("放款中");
					loanStatusImg.setTextColor(loanStatusImg.getResources().getColor(R.color.loan_yellow));
				} else if (loanStatus.equals("0610")) {
					loanStatusImg.setText("已借款");
					loanStatusImg.setTextColor(loanStatusImg.getResources().getColor(R.color.load_green));
				}

				renewal.setText("续期");
				if (data.optBoolean("isRenew")) {
					renewal.setVisibility(View.VISIBLE);
				} else {
					renewal.setVisibility(View.GONE);
				}

				if (loanStatus.equals("0606") || loanStatus.equals("0607")
						|| loanStatus.equals("0610")) {
					repayment.setVisibility(View.VISIBLE);
					repayment.setText("还款");
				}

				// This runs after the isRenew check so that for 0601 the button always shows and
				// becomes the cancel action, whatever isRenew says.
				if (loanStatus.equals("0601")) {
					renewal.setText("取消借条");
					renewal.setVisibility(View.VISIBLE);
				}
			}	

			// The repayment button and the whole row open the same detail screen. They pass type
			// "2" for the borrower and "3" for the lender; the second putExtra overwrites the
			// first.
			repayment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(mContext, InvestDetailActivity.class);
					intent.putExtra("loanId", loanId);
					intent.putExtra("type", "2");
					if (invest) {//我所投资的
						intent.putExtra("type", "3");
					}

					mContext.startActivity(intent);
				}
			});

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(mContext, InvestDetailActivity.class);
					intent.putExtra("loanId", loanId);
					intent.putExtra("type", "2");
					if (invest) {//我所投资的
						intent.putExtra("type", "3");
					}

					mContext.startActivity(intent);
					
					
				}
			});
			renewal.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The button's text is the only thing that tells cancel from renew. Changing
					// the label set at the cancel branch above without changing this comparison
					// would send cancel taps to askRenew.
					if (renewal.getText().equals("取消借条")) {
						iouMangerActivity.cancelLoan(loanId);
					} else {
						if(invest){
							// The lender renews by the investment record id, while the borrower
							// uses the loan id.
							iouMangerActivity.askRenew(invest,  data.optString("loanInvestId"));
						}else{
							iouMangerActivity.askRenew(invest,  loanId);
						}
					}

				}
			});
			settle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Settle is only made visible in the lender view, for status 0605, so this
					// call happens only from those rows.
					iouMangerActivity.settle(data.optString("loanId"));
				}
			});

			// 如果没有按钮则隐藏掉整个底部栏
			if (repayment.getVisibility() == View.GONE
					&& renewal.getVisibility() == View.GONE
					&& settle.getVisibility() == View.GONE) {
				// This check has to stay after every visibility change above, or the bar could
				// hide or show against the final button state.
				bottom.setVisibility(View.GONE);
			} else {
				bottom.setVisibility(View.VISIBLE);
			}

		return view;

	}

	/**
	 * Keeps the caller's list reference rather than a copy, then asks the list view to rebind
	 * every visible row.
	 */
	public void update(List<JSONObject> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	/**
	 * Used to inflate rows and to start the detail activity; set once in the constructor.
	 */
	private Context mContext;
}
