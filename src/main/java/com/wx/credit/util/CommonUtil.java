/*
 * Lazily created singleton of helpers: an alert dialog with one confirm button, a short toast, an
 * MD5 hex digest and a two-decimal number format.
 */
package com.wx.credit.util;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

public class CommonUtil {
    private static CommonUtil instance;

    public static CommonUtil getInstance() {
        // The instance is created on first use with no locking.
        if (instance == null) {
            instance = new CommonUtil();
        }
        return instance;
    }

    public void showDialog(Context context, String msg) {
        // A null listener on the positive button means a tap only dismisses the dialog.
        new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setPositiveButton("确定", null).show();
    }

    public void showMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 密码加密（MD5，小写十六进制）
     */
    public String encryption(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            // The signum of 1 keeps the BigInteger non-negative, and %032x pads with leading
            // zeros, so a digest that starts with zero bytes still gives 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 保留两位小数
     */
    public String getDecimalString(double d) {
        // "#0.00" keeps at least one integer digit and rounds half-even by default: 3.14159 gives
        // "3.14" and 0.5 gives "0.50".
        return new DecimalFormat("#0.00").format(d);
    }
}
