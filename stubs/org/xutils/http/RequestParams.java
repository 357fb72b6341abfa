// Stand-in for xUtils3's RequestParams: url, form fields, file parts, headers and timeouts of one request.
package org.xutils.http;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
    private final String uri;
    final List<String[]> fields = new ArrayList<>();
    final List<Object[]> files = new ArrayList<>();
    final Map<String, String> headers = new LinkedHashMap<>();
    boolean multipart;
    int connectTimeout = 15000, readTimeout = 15000;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    /**
     * Plain values always become body fields here, whereas xUtils3 puts them in the query string
     * for methods without a body.
     */
    public void addParameter(String name, Object value) {
        if (value instanceof File || value instanceof InputStream) addBodyParameter(name, value, null, null);
        else if (value != null) addBodyParameter(name, String.valueOf(value));
    }

    public void addBodyParameter(String name, String value) {
        fields.add(new String[]{name, value == null ? "" : value});
    }

    public void addBodyParameter(String name, Object value, String contentType, String fileName) {
        files.add(new Object[]{name, value, contentType, fileName});
    }

    public void setMultipart(boolean multipart) {
        this.multipart = multipart;
    }

    public void addHeader(String name, String value) {
        if (value != null) headers.put(name, value);
    }

    public void setConnectTimeout(int millis) {
        connectTimeout = millis;
    }

    public void setReadTimeout(int millis) {
        readTimeout = millis;
    }

    @Override
    public String toString() {
        return uri;
    }
}
