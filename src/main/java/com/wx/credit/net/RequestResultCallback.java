/*
 * Callback pair receiving a request's response string or its failure.
 */
package com.wx.credit.net;

public interface RequestResultCallback {

	void onSuccess(String resultStr);

	void onFail(Exception e);
	
}
