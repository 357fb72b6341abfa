// Stand-in for the app's backend moneycredit-service: HTTP on 127.0.0.1, form and multipart parsing, served files.
package moneycredit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.json.JSONObject;

public class MoneyCreditService {
    static final String BASE = "/moneycredit-service/";
    static final java.nio.charset.Charset UTF8 = StandardCharsets.UTF_8;

    public volatile String newestVersion = "1.0";
    public volatile Clock clock = Clock.systemDefaultZone();
    final Ledger ledger = new Ledger(this);
    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer server;

    public static MoneyCreditService start(int port) {
        MoneyCreditService s = new MoneyCreditService();
        try {
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.server.createContext(BASE, s::serve);
        s.server.start();
        return s;
    }

    public static void main(String[] args) {
        MoneyCreditService s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("moneycredit-service stand-in on http://127.0.0.1:" + s.getPort() + BASE);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public String smsCode(String phone, String msgType) {
        return ledger.smsCode(phone, msgType);
    }

    synchronized String store(byte[] data, String base) {
        String id = UUID.randomUUID().toString().replace("-", "");
        files.put(id, data);
        return base + "file/" + id + ".jpg";
    }

    private synchronized byte[] file(String name) {
        return name.endsWith(".jpg") ? files.get(name.substring(0, name.length() - 4)) : null;
    }

    private void serve(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath().substring(BASE.length()), m = x.getRequestMethod();
            String host = x.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + getPort() : host) + BASE;
            boolean get = m.equals("GET") || m.equals("HEAD");
            if (get && path.matches("(file|download|agreement)/.*")) {
                byte[] b = null;
                String type = "text/html; charset=utf-8";
                if (path.startsWith("file/")) {
                    b = file(path.substring(5));
                    type = "image/jpeg";
                } else if (path.matches("download/credit-[\\w.]{1,20}\\.apk")) {
                    b = apk(path.substring(16, path.length() - 4));
                    type = "application/vnd.android.package-archive";
                } else if (path.startsWith("agreement/") && path.endsWith(".html")) {
                    String page = ledger.page(path.substring(10, path.length() - 5));
                    b = page == null ? null : page.getBytes(UTF8);
                }
                if (b == null) send(x, 404, "text/plain; charset=utf-8", "未找到".getBytes(UTF8));
                else send(x, 200, type, m.equals("HEAD") ? null : b);
                return;
            }
            Map<String, String> f = new HashMap<>();
            Map<String, byte[]> up = new LinkedHashMap<>();
            form(x.getRequestURI().getRawQuery(), f);
            byte[] body = read(x.getRequestBody());
            String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            Matcher bm = Pattern.compile("(?i)multipart/form-data.*boundary=\"?([^\";]+)").matcher(ct);
            if (bm.find()) {
                multipart(body, bm.group(1), f, up);
            } else {
                String s = new String(body, UTF8).trim();
                if (s.startsWith("{")) {
                    JSONObject j = new JSONObject(s);
                    for (Iterator<String> k = j.keys(); k.hasNext(); ) {
                        String key = k.next();
                        f.put(key, j.optString(key));
                    }
                } else form(s, f);
            }
            String tok = x.getRequestHeaders().getFirst("token");
            if (tok != null && !tok.trim().isEmpty()) f.put("token", tok.trim());
            json(x, 200, ledger.handle(path, f, up, base));
        } catch (NoSuchElementException e) {
            json(x, 404, Ledger.o("resultFlag", 1, "resultMsg", "接口不存在"));
        } catch (Exception e) {
            e.printStackTrace();
            json(x, 500, Ledger.o("resultFlag", 1, "resultMsg", "系统繁忙，请稍后重试"));
        }
    }

    private static void json(HttpExchange x, int code, JSONObject j) throws IOException {
        send(x, code, "application/json; charset=utf-8", j.toString().getBytes(UTF8));
    }

    private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b == null ? -1 : b.length);
        if (b != null) x.getResponseBody().write(b);
        x.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        return o.toByteArray();
    }

    private static void form(String s, Map<String, String> f) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] b, String boundary, Map<String, String> f, Map<String, byte[]> up) {
        byte[] d = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        for (int i = find(b, Arrays.copyOfRange(d, 2, d.length), 0) - 2; i >= -2; ) {
            int s = i + d.length;
            if (s + 1 >= b.length || b[s] == '-' && b[s + 1] == '-') break;
            int he = find(b, crlf2, s), next = he < 0 ? -1 : find(b, d, he + 2);
            if (next < 0) break;
            String h = new String(b, s, he - s, UTF8);
            byte[] v = Arrays.copyOfRange(b, he + 4, Math.max(he + 4, next));
            String name = attr(h, "name"), fn = attr(h, "filename");
            Matcher t = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(h);
            if (name != null) {
                if (fn != null || t.find() && !t.group(1).toLowerCase().startsWith("text/")) up.put(name, v);
                else f.put(name, new String(v, UTF8));
            }
            i = next;
        }
    }

    private static String attr(String h, String k) {
        Matcher m = Pattern.compile("(?i)[; ]" + k + "=\"([^\"]*)\"").matcher(h);
        return m.find() ? m.group(1) : null;
    }

    private static int find(byte[] b, byte[] p, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    /**
     * Returns a zip holding only assets/version.txt with the package name and requested version,
     * with no manifest or code, so Android cannot install it and only the version text can be read
     * back.
     */
    private static byte[] apk(String version) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(o)) {
            z.putNextEntry(new ZipEntry("assets/version.txt"));
            z.write(("com.wx.credit " + version + "\n").getBytes(UTF8));
        }
        return o.toByteArray();
    }
}
