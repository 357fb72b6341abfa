/*
 * Wraps the asynchronous xUtils form POST. Each map entry becomes a body parameter, and a "token"
 * header is added once CommonApplication holds a login token. Results go to the given MyCallBack.
 */
package com.wx.credit.net;

import com.wx.credit.application.CommonApplication;

import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class XUtil {
    /**
     * 表单POST请求，带上登录后的token
     */
    public static void Post(String url, Map<String, Object> map, MyCallBack<String> callback) {
        RequestParams params = new RequestParams(url);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // String.valueOf turns a null value into the text "null" instead of dropping the
            // parameter.
            params.addBodyParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        String token = CommonApplication.getInstance().token;
        if (token != null) {
            params.addHeader("token", token);
        }
        x.http().post(params, callback);
    }
}
