/*
 * Sends a JSON POST synchronously with Apache HttpClient and reports the outcome to a
 * RequestResultCallback. The single string argument holds the URL on its first line and the
 * request body after the first newline. A 200 status passes the body text to onSuccess. Any other
 * status, or an IOException, becomes a RequestException sent to onFail.
 */
package com.wx.credit.net;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpEntityClient {
    private final String ENCODING = "UTF-8";
    public DefaultHttpClient httpclient = new DefaultHttpClient();

    /**
     * 以实体方式发送POST请求  注意：第一行一定放url，其后是请求体
     */
    public void callAction(String entityParam, RequestResultCallback requestCallback) {
        // The argument must contain a newline: without one, indexOf gives -1 and substring throws
        // before any request is made.
        int split = entityParam.indexOf('\n');
        HttpPost httpPost = new HttpPost(entityParam.substring(0, split));
        httpPost.setHeader("Content-Type", "application/json;charset=UTF-8");
        try {
            httpPost.setEntity(new StringEntity(entityParam.substring(split + 1), ENCODING));
            HttpResponse response = httpclient.execute(httpPost);
            String result = EntityUtils.toString(response.getEntity(), ENCODING);
            Log.i("result~~", result);
            // The body is read before the status is checked, so it is logged even when the status
            // is not 200.
            if (response.getStatusLine().getStatusCode() == 200) {
                requestCallback.onSuccess(result);
            } else {
                requestCallback.onFail(new RequestException(9, "9_系统忙，请稍后重试…"));
            }
        } catch (IOException e) {
            requestCallback.onFail(new RequestException(8, "8_网络异常，请稍候再试"));
        } finally {
            // The connection manager is shut down after every call, so one instance can carry only
            // a single request.
            httpclient.getConnectionManager().shutdown();
        }
    }
}
