// Stand-in for xUtils3's HttpManager: form or multipart POST on a background thread, answers on the main looper.
package org.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.xutils.common.Callback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public final class HttpManager {
    /**
     * Unlike xUtils3, whose post returns a Callback.Cancelable, this post returns nothing, so a
     * request cannot be cancelled. The raw response text is cast to T without any parsing, so a T
     * other than String fails inside onSuccess and reaches onError with true.
     */
    @SuppressWarnings("unchecked")
    public <T> void post(final RequestParams params, final Callback.CommonCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        // Each request starts a new thread, whereas xUtils3 runs its tasks on its own executor
        // pool.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                Throwable error = null;
                try {
                    body = send(params);
                } catch (Throwable t) {
                    error = t;
                    Log.w("x.http", "POST " + params.getUri() + " failed", t);
                }
                final String result = body;
                final Throwable ex = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ex != null) {
                            callback.onError(ex, false);
                        } else {
                            try {
                                callback.onSuccess((T) result);
                            } catch (Throwable t) {
                                callback.onError(t, true);
                            }
                        }
                        callback.onFinished();
                    }
                });
            }
        }, "x.http").start();
    }

    private static String send(RequestParams p) throws Exception {
        List<String[]> fields = p.fields;
        List<Object[]> files = p.files;
        HttpURLConnection c = (HttpURLConnection) new URL(p.getUri()).openConnection();
        c.setConnectTimeout(p.connectTimeout);
        c.setReadTimeout(p.readTimeout);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setUseCaches(false);
        for (Map.Entry<String, String> h : p.headers.entrySet()) {
            c.setRequestProperty(h.getKey(), h.getValue());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (p.multipart || !files.isEmpty()) {
            String b = "----xutils" + System.nanoTime();
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
            for (String[] f : fields) {
                write(out, "--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n");
            }
            for (Object[] f : files) {
                Object v = f[1];
                String name = f[3] != null ? (String) f[3] : v instanceof File ? ((File) v).getName() : (String) f[0];
                String type = f[2] != null ? (String) f[2] : "application/octet-stream";
                write(out, "--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"; filename=\""
                        + name + "\"\r\nContent-Type: " + type + "\r\n\r\n");
                if (v instanceof File || v instanceof InputStream) {
                    InputStream in = v instanceof File ? new FileInputStream((File) v) : (InputStream) v;
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                    }
                } else {
                    write(out, String.valueOf(v));
                }
                write(out, "\r\n");
            }
            write(out, "--" + b + "--\r\n");
        } else {
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            StringBuilder sb = new StringBuilder();
            for (String[] f : fields) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(f[0], "UTF-8")).append('=').append(URLEncoder.encode(f[1], "UTF-8"));
            }
            write(out, sb.toString());
        }
        c.setFixedLengthStreamingMode(out.size());
        try {
            OutputStream os = c.getOutputStream();
            out.writeTo(os);
            os.close();
            int code = c.getResponseCode();
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (in != null) {
                copy(in, answer);
                in.close();
            }
            String text = answer.toString("UTF-8");
            // Any status outside 2xx throws a plain IOException carrying the body, where xUtils3
            // throws its HttpException holding the code.
            if (code < 200 || code > 299) throw new IOException("HTTP " + code + " " + p.getUri() + ": " + text);
            return text;
        } finally {
            c.disconnect();
        }
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes("UTF-8"));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
    }
}
