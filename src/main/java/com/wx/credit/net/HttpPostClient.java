/*
 * Sends one form-encoded POST per call and reports the outcome to a RequestResultCallback. The URL
 * travels as the first pair of the parameter list. The response body goes to onSuccess only on
 * status 200; other outcomes become a RequestException with a numbered code passed to onFail. Each
 * instance owns one DefaultHttpClient whose connection manager is shut down at the end of
 * callAction, so one instance serves one request. shutdown() sets cancelCode before closing the
 * connections, so the timeout, I/O and generic failure paths stay silent for a request that was
 * cut off on purpose.
 */
package com.wx.credit.net;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpPostClient {
	
	/**
	 * Overwritten by each getInstance call and never read back in this class.
	 */
	private static HttpPostClient httpPostClient;
    private final String ENCODING = "UTF-8";
    public DefaultHttpClient httpclient = null;
    /**
     * Milliseconds, applied to both the connect timeout and the socket-read timeout of each
     * request.
     */
    public int timeout=30000;
    /**
     * Once set by shutdown() it is never reset, and the timeout, IOException and generic catch
     * blocks then skip onFail.
     */
    public boolean cancelCode = false;
    
    /**
     * 获取请求类的实例
     * @return	返回请求类的实例
     */
    public static HttpPostClient getInstance(){
    	// Builds a new instance on every call, so a caller never receives a client whose
    	// connection manager an earlier callAction has already shut down.
    	httpPostClient = new HttpPostClient();
		return httpPostClient;
    }
    
    /**
     * 请求类
     */
	public HttpPostClient() {
		
        this.httpclient = new DefaultHttpClient();   //可以创建，必释放
    }
	
	/**
	 * 发送POST请求  注意：第一个一定放url
	 */
	public void callAction(List<NameValuePair> postParams,RequestResultCallback requestCallback) {
		HttpEntity entity = null;
		// The list must be non-empty and modifiable, with the URL in its first pair. Removing that
		// pair changes the caller's list, so only form fields get encoded. An empty list throws
		// here, outside the try block, so no callback fires.
		String url=postParams.get(0).getValue();
		postParams.remove(0);
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("Content-Type",
            "application/x-www-form-urlencoded;charset=UTF-8");
		// Turns off Expect: 100-continue, so the body is sent without waiting for an interim reply
		// from the server.
		httpPost.getParams()
            .setParameter("http.protocol.expect-continue", false);
		httpPost.getParams()
            .setParameter("http.connection.timeout", timeout);
		httpPost.getParams().setParameter("http.socket.timeout", timeout);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(postParams, ENCODING));
			HttpResponse response = httpclient.execute(httpPost);
            entity = response.getEntity();
			// The body is read in full before the status is checked, so the body of a non-200
			// response is still logged.
			String result = EntityUtils.toString(entity,ENCODING);
			Log.i("result~~", result);
			System.out.println("status=="
				+response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == 200) {
				requestCallback.onSuccess(result);
			} else {
				RequestException exception=new RequestException(9,"9_系统忙，请稍后重试…");
				requestCallback.onFail(exception);
				System.out.println("http请求状态码异常 StatusCode:"+response.getStatusLine().getStatusCode());
			}
		} catch (IllegalArgumentException e) {// url地址异常
			RequestException exception=new RequestException(8,"8_网络异常，请稍候再试");
			requestCallback.onFail(exception);
			System.out.println("连接错误,请稍候再试"+" onFail: "+exception.getMsg());
		} catch (ConnectTimeoutException e) {// 连接超时
			if(!cancelCode){
				RequestException exception=new RequestException(5,"5_网络异常，请稍候再试");
				requestCallback.onFail(exception);
				System.out.println("请求超时,请稍候再试"+" onFail: "+exception.getMsg());
			}
		} catch (SocketTimeoutException e) {// 读取数据超时
			if(!cancelCode){
				RequestException exception=new RequestException(6,"6_网络异常，请稍候再试");
				requestCallback.onFail(exception);
				System.out.println("读取超时,请稍候再试"+" onFail: "+exception.getMsg());
			}
		} catch (UnsupportedEncodingException e) {// 编码错误
			RequestException exception=new RequestException(6,"6_系统忙，请稍后重试…");
			requestCallback.onFail(exception);
			System.out.println("编码错误,请稍候再试"+" onFail: "+exception.getMsg());
		} catch (ClientProtocolException e) {// 协议异常
			RequestException exception=new RequestException(7,"7_系统忙，请稍后重试…");
			requestCallback.onFail(exception);
			System.out.println("协议异常,请稍候再试"+" onFail: "+exception.getMsg());
		} catch (IOException e) {// 数据读取异常
			if(!cancelCode){
				RequestException exception=new RequestException(8,"8_系统忙，请稍后重试…");
				requestCallback.onFail(exception);
				System.out.println("数据读取异常,请稍候再试"+" onFail: "+exception.getMsg());
			}
		} catch (IllegalStateException e) {
			RequestException exception= new RequestException(6,"…");
			requestCallback.onFail(exception);
			System.out.println("onFail: "+exception.getMsg());
		} catch (Exception e) {// 数据异常
			e.printStackTrace();
			if(!cancelCode){
				RequestException exception=new RequestException("0000_系统忙，请稍后重试…");
				requestCallback.onFail(exception);
				System.out.println("数据异常,请稍候再试"+" onFail: "+exception.getMsg());
			}
		} finally {
            // 关闭网络连接并释放资源
            httpPost.abort();
            // Ends this instance's client, which ties each HttpPostClient to a single callAction.
            httpclient.getConnectionManager().shutdown();
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (IOException e) {
                	RequestException exception=new RequestException("网络环境不稳定，请稍后再试！");
					requestCallback.onFail(exception);
                }
            }
        }
	}

	public void shutdown() {
		cancelCode = true;
		httpclient.getConnectionManager().shutdown();
	}

}
