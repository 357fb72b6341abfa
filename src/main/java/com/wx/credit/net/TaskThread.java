/*
 * Sends one HTTP request on its own thread. run creates the client matching whichever parameter is
 * set, then httpCall forwards that parameter and the callback to it. With both parameters null no
 * request is made and the callback is never passed on.
 */
package com.wx.credit.net;

import java.util.List;

import org.apache.http.NameValuePair;

public class TaskThread extends Thread {
	
	public RequestResultCallback requestCallback;
	public String entityParam;
	public List<NameValuePair> postParam;
	public HttpEntityClient pageHttpEntityClient;
	public HttpPostClient pageHttpPostClient;

	/**
     *访问服务器的参数传递
     *entityParam不为空时用实体方式请求，否则用postParam键值对方式请求
     *requestCallback是网络访问成功或失败后的回调接口
     */
	public TaskThread(String entityParam, List<NameValuePair> postParam, RequestResultCallback requestCallback) {
        this.entityParam = entityParam;
        this.postParam = postParam;
        this.requestCallback = requestCallback;
    }
	
	@Override
	public void run() {
        // A set entityParam wins, so postParam is then ignored.
        if (entityParam != null) {
            pageHttpEntityClient = new HttpEntityClient();
            httpCall(1, requestCallback);
        } else if (postParam != null) {
            pageHttpPostClient = new HttpPostClient();
            httpCall(3, requestCallback);
        }
    }
	
	/**
	 * Only codes 1 and 3 are handled; any other does nothing.
	 */
	private void httpCall(int type, RequestResultCallback requestCallback) {
		if (type == 1) {
			pageHttpEntityClient.callAction(entityParam, requestCallback);
		} else if (type == 3) {
			pageHttpPostClient.callAction(postParam, requestCallback);
		}
	}

}
