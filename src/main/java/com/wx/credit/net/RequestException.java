/*
 * Exception that carries a numeric code alongside its message; the one-argument form uses code 0.
 */
package com.wx.credit.net;

public class RequestException extends Exception {
    private int code;
    private String msg;

    public RequestException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public RequestException(String msg) {
        this(0, msg);
    }

    public String getMsg() {
        return msg;
    }
}
