/*
 * Base for one API call. A subclass supplies entity() and post(), usually building post() with
 * params. sendRequest hands these to a TaskThread with this object as the callback. The result
 * reaches the Handler as a Message whose what is the constructor's value, -2 when the server
 * reports an error number, or -1 on failure.
 */
package com.wx.credit.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.wx.credit.application.CommonApplication;
import com.wx.credit.util.Const;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Request implements RequestResultCallback {
	
	protected int what;
	protected Handler handler;
	protected TaskThread pageThread;

	public Request(Handler handler, int what) {
		this.handler = handler;
		this.what = what;
	}
	
	protected abstract String entity();
	
	protected abstract List<NameValuePair> post();

	/**
	 * 组装请求参数：第一个放url，其后是表单字段，最后带上token
	 */
	protected List<NameValuePair> params(String path, Object... nameValues) {
		List<NameValuePair> list = new ArrayList<>();
		list.add(new BasicNameValuePair("url", Const.getInstance().BASE_URL + path));
		// Arguments come as name/value pairs. An odd count throws ArrayIndexOutOfBoundsException
		// on the last name, and each name must be a String.
		for (int i = 0; i < nameValues.length; i += 2) {
			list.add(new BasicNameValuePair((String) nameValues[i], String.valueOf(nameValues[i + 1])));
		}
		String token = CommonApplication.getInstance().token;
		if (token != null) {
			list.add(new BasicNameValuePair("token", token));
		}
		return list;
	}

	@Override
	public void onSuccess(String resultStr) {
		try {
			// org.json returns the text "null" for a JSON null, so {"errorNbr":null} takes the
			// normal path. A missing key or an unparseable body throws JSONException and also
			// falls through to that path.
			if(!new JSONObject(resultStr).getString("errorNbr").equals("null")){
				Bundle data = new Bundle();
				data.putString("result", resultStr);
				Message msg = handler.obtainMessage();
				msg.what = -2;
				msg.setData(data);
				handler.sendMessage(msg);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Bundle data = new Bundle();
		data.putString("result", resultStr);
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.setData(data);

		handler.sendMessage(msg);
	}

	@Override
	public void onFail(Exception e) {
		Message msg = handler.obtainMessage();
		// No data bundle is attached, so the RequestException code and message are dropped.
		msg.what = -1;

		handler.sendMessage(msg);

	}
	
	public void sendRequest() {
		pageThread = new TaskThread(entity(), post(), this);
		pageThread.start();
	}
	
}
