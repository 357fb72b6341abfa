package com.wx.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.wx.credit.application.CommonApplication;
import com.wx.credit.util.CommonUtil;
import com.wx.credit.util.Const;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import moneycredit.MoneyCreditService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the server stand-in once, points the app at it, and gives the tests a few ways to wait and look. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static MoneyCreditService server;
    private static final AtomicInteger phones = new AtomicInteger();

    @Before
    public void pointAppAtServer() {
        // Started by the first test and kept in a static field for every test after it.
        if (server == null) {
            server = MoneyCreditService.start(0);
        }
        // Set before each test. Const reads it again on every getInstance(), so the app's requests
        // go to this service.
        System.setProperty(Const.URL_PROPERTY, "http://127.0.0.1:" + server.getPort() + "/moneycredit-service/");
        // Drops pages left over from earlier tests.
        Const.getInstance().arrayList.clear();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, its clock going on with the real one, until the condition holds (bounded: about 10 s). */
    protected static void waitFor(BooleanSupplier condition) {
        // Each of the 400 rounds advances the looper clock 25 ms, so timers such as countdowns
        // fire. The real 25 ms sleep lets network replies from worker threads arrive.
        for (int i = 0; i < 400; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the page through create, start and resume, so initView and initData have
        // already run.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app(), cls));
    }

    /** The next activity the given one started (waits for it). */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda store its result. getNextStartedActivity removes
        // the intent it returns, so each call sees the next one.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The system's permission page, taken off the started list, answers the last request as interrupted: empty arrays. */
    protected static void interruptPermissionRequest(Activity activity) {
        // Takes the permission page's intent off the list so that a later nextStarted does not
        // return it.
        shadowOf(activity).getNextStartedActivity();
        // Uses the request code of the last request, so the activity matches it to its own
        // request.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, new String[0], new int[0]);
    }

    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog has been shown yet.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    protected static void waitForDialog(String message) {
        waitFor(() -> message.equals(dialogMessage()));
    }

    protected static void waitForToast(String message) {
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The view showing exactly this text (for views the layouts give no id). */
    protected static View label(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // findViewsWithText also matches substrings, ignoring case, so the exact comparison
            // picks the right view. Every match is cast to TextView.
            if (((TextView) v).getText().toString().equals(text)) {
                return v;
            }
        }
        throw new AssertionError(text);
    }

    protected static void click(View view) {
        // Runs pending main-looper work first. performClick returns false when no listener is set,
        // which fails the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.performClick());
    }

    /** Posts a form to the server stand-in, as the app's requests do. */
    protected static JSONObject post(String token, String path, String... nameValues) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Const.getInstance().BASE_URL + path).openConnection();
        c.setDoOutput(true);
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        StringBuilder form = new StringBuilder();
        // nameValues alternates names and values, and an odd count throws. Only values are
        // encoded, so ("a", "1 2") gives "a=1+2".
        for (int i = 0; i < nameValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
                    .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter reads the whole body as one token. An empty body makes next()
            // throw.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** A new account with password 123456, registered the way the app registers; returns its phone number. */
    protected static String register(String realName) throws Exception {
        // The counter keeps numbers in one run apart, and the clock part varies between runs. For
        // example, counter 3 and clock remainder 42 give 13800042003.
        String phone = String.valueOf(13800000000L + phones.incrementAndGet() + 1000 * (System.nanoTime() % 100000));
        post(null, "user/sendSmsCode", "msgType", "10", "phoneNumber", phone);
        // Uses the code sent by the call just before. The photo fields are empty.
        JSONObject answer = post(null, "user/signIn", "phoneNumber", phone, "realName", realName,
                "loginPasswd", CommonUtil.getInstance().encryption("123456"), "smsCode", server.smsCode(phone, "10"),
                "idcardNbr", "110101199001011234", "bankCardNbr", "6222020000000000", "idcardZM", "", "idcardFM", "", "idcardSC", "");
        assertTrue(answer.toString(), answer.getInt("resultFlag") == 0);
        return phone;
    }

    /** Logs the account in through the service and keeps the token as the app does after its login. */
    protected static String login(String phone) throws Exception {
        String token = post(null, "user/login", "phoneNumber", phone,
                "loginPasswd", CommonUtil.getInstance().encryption("123456")).getString("token");
        CommonApplication.getInstance().token = token;
        app().getSharedPreferences("local", 0).edit().putString("phoneNumber", phone).putString("pwd", CommonUtil.getInstance().encryption("123456")).commit();
        return token;
    }

    /** A mutual follow between two accounts, made through the service. */
    protected static void befriend(String tokenA, String idA, String tokenB, String idB) throws Exception {
        post(tokenA, "friend/followOrCancelByType", "userId", idB, "type", "0");
        // The reply to the second follow must report followStatus 1.
        assertEquals(1, post(tokenB, "friend/followOrCancelByType", "userId", idA, "type", "0")
                .getJSONObject("resultEntity").getInt("followStatus"));
    }

    /** The account signs the IOU's invest agreement through the service and so becomes its lender. */
    protected static void invest(String token, String loanId) throws Exception {
        String agreementId = post(token, "sign/getInvestAgreement", "loanId", loanId).getJSONObject("resultEntity").getString("agreementId");
        post(token, "sign/signInvestAgreement", "agreementId", agreementId, "signImage", "AAAA");
    }

    /** A voucher (a small JPEG) uploaded to the service as the app uploads it: multipart, file part named part. */
    protected static void voucher(String token, String loanId, String part) throws Exception {
        // The token goes in the query string, not in a header as in post().
        HttpURLConnection c = (HttpURLConnection) new URL(Const.getInstance().BASE_URL + "loan/uploadLoanVoucher?loanId=" + loanId + "&token=" + token).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        c.getOutputStream().write(("--b\r\nContent-Disposition: form-data; name=\"" + part + "\"; filename=\"v.jpg\"\r\n\r\n").getBytes());
        // A 4×4 all-black image.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", c.getOutputStream());
        c.getOutputStream().write("\r\n--b--\r\n".getBytes());
        // Reading the response makes the request go out and waits for it. The body is ignored.
        c.getInputStream().close();
    }

    /** The userid the service gives the account (found through its user search). */
    protected static String userId(String token, String phone) throws Exception {
        // Takes the userid of the first search result for the phone.
        return post(token, "friend/searchUser", "keyword", phone).getJSONArray("resultEntity").getJSONObject(0).getString("userid");
    }
}
