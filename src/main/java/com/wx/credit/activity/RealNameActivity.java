/*
 * Shows the signed-in user's real name and a masked ID number, fetched once in onCreate from
 * loan/getMyRealname. The server's resultFlag decides between showing its message and filling the
 * two fields.
 */
package com.wx.credit.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.wx.credit.R;
import com.wx.credit.net.MyCallBack;
import com.wx.credit.net.XUtil;
import com.wx.credit.util.CommonUtil;
import com.wx.credit.util.Const;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_real_name)
public class RealNameActivity extends BaseActivity {


	@ViewInject(R.id.etUserName)
	TextView etUserName;
	@ViewInject(R.id.idno)
	TextView idno;


	@ViewInject(R.id.tvTitle)
	TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);

		tvTitle.setText("实名用户");

		loaddata();
	}


	public void loaddata() {

		String url = new StringBuilder().append(Const.getInstance().BASE_URL).append("loan/getMyRealname").toString();
		Map<String, Object> map = new HashMap<>();
		// The request carries one fixed "1"→"1" entry; no value from this screen is sent.
		map.put("1", "1");
		showProgressDialog("");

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

					JSONObject resultEntity = resultJson.getJSONObject("resultEntity");

						String indenity = resultEntity.optString("idCardNbr");
						// Masking keeps all but the last four characters; for example, "ABCDEFGH"
						// shows as "ABCD****". Numbers of four characters or fewer are not shown
						// at all, and the field keeps its layout text.
						if(indenity.length()>4){

							idno.setText("身份证："+indenity.substring(0,indenity.length()-4)+"****");
						}

						// optString gives an empty string when "realname" is missing, so the label
						// is still shown.
						etUserName.setText("姓名："+resultEntity.optString("realname"));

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
