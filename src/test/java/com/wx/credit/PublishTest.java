/*
 * Drives the IOU publishing flow under Robolectric, from the main screen through form entry,
 * friend choice, agreement viewing and signing to the success and manager pages. Each test checks
 * what the screens show and also what the backend returns through post calls made with the users'
 * tokens. Accounts, logins and friendships are set up through the inherited helpers before any
 * page opens. The loan id that the app saves in the "local" shared preferences links the UI steps
 * to the backend queries. Robolectric only records a started intent, so each test starts the next
 * page itself from the intent the previous activity produced, and the pages must be followed in
 * order.
 */
package com.wx.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.credit.activity.BorrowMoneySignActivity;
import com.wx.credit.activity.ChooseFriendActivity;
import com.wx.credit.activity.IOUIssuedActivity;
import com.wx.credit.activity.IOUMangerActivity;
import com.wx.credit.activity.MainActivity;
import com.wx.credit.activity.PublishSuccessActivity;
import com.wx.credit.activity.SignActivity;

import java.net.URL;
import java.util.Base64;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics makes drawing and PNG decoding produce real pixels, which ink() needs to tell a
 * signed pad or image from a blank one.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTest extends AppTestBase {

    @Test
    public void publishAnIouToChosenFriends() throws Exception {
        String a = register("甲"), b = register("乙"), c = register("丙");
        String ta = login(a), tb = login(b), tc = login(c), idA = userId(ta, a), idB = userId(ta, b), idC = userId(ta, c);
        befriend(ta, idA, tb, idB);
        befriend(ta, idA, tc, idC);
        // Logs a in again after b and c, so a is the latest login when the publish page opens; ta
        // stays usable for the post calls below because earlier tokens are kept.
        login(a);
        IOUIssuedActivity page = openPublishPage();
        // The expected defaults are the first entries of the ledger's purpose and period
        // dictionaries, so this waits until the page shows them.
        waitFor(() -> text(page, R.id.tvLoanPurpose).equals("日常消费") && text(page, R.id.tvpubliishDay).equals("1天"));
        click((View) page.findViewById(R.id.tvLoanPurpose).getParent());
        // Item 2 of the purpose dialog is 教育培训 and item 4 of the period dialog below is 30天, the
        // same positions these names hold in the ledger's dictionaries.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        click((View) page.findViewById(R.id.tvpubliishDay).getParent());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals("教育培训", text(page, R.id.tvLoanPurpose));
        assertEquals("30天", text(page, R.id.tvpubliishDay));

        // 1000 over 365 days at 24% gives 240 interest, so the total is 1240.0; trim() drops any
        // surrounding spaces on the page's text.
        type(page, "1000", "365", "24");
        assertEquals("1240.0", text(page, R.id.tvTotal).trim());

        // Row 0 is b. The second pick adds row 1 (c), and the result holds both ids in that order,
        // so a choice made earlier survives reopening the chooser.
        assertEquals(idB, chooseFriends(page, 0));
        assertEquals(idB + "," + idC, chooseFriends(page, 1));

        click(page.findViewById(R.id.bAgree));
        // Following the agreement link before publishing shows the blank template that the ledger
        // serves at agreement/template.html, not a filled agreement.
        click(label(page, "《借款协议》"));
        Intent agreement = nextStarted(page);
        assertEquals(BorrowMoneySignActivity.class.getName(), agreement.getComponent().getClassName());
        WebView web = start(BorrowMoneySignActivity.class, agreement).findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("agreement/template.html"));

        click(label(page, "发布"));
        Intent sign = nextStarted(page);
        assertEquals(SignActivity.class.getName(), sign.getComponent().getClassName());
        // The publish step stores the new loan id locally; the sign page's agreement id is that id
        // with an L prefix, the form the ledger uses for loan agreements.
        String loanId = app().getSharedPreferences("local", 0).getString("loanId", null);
        assertEquals("L" + loanId, sign.getStringExtra("agreementId"));
        assertEquals("1000", sign.getStringExtra("loanMoney"));
        assertEquals("365", sign.getStringExtra("loadDay"));
        // Each chosen friend sees the loan among its unsettled friend loans (type 0). The ledger
        // divides stored amounts by 100, so 1240 and 240 mean the app sent 124000 and 24000.
        for (String t : new String[]{tb, tc}) {
            JSONObject loan = post(t, "loan/queryFriendsLoan", "type", "0").getJSONArray("resultEntity").getJSONObject(0);
            assertEquals(loanId, loan.getString("loanId"));
            assertEquals(1240, loan.getInt("repaymentMoney"));
            assertEquals(240, loan.getInt("interestMoney"));
        }
        // The detail answer maps the purpose code back to its name, so this confirms that the code
        // for 教育培训 was sent.
        JSONObject detail = post(ta, "loan/queryLoanDetail", "loanId", loanId).getJSONObject("resultEntity");
        assertEquals("教育培训", detail.getString("loanUsage"));
    }

    @Test
    public void publishChecksTheFormBeforeSending() throws Exception {
        login(register("丁"));
        IOUIssuedActivity page = openPublishPage();
        // A non-empty period field is taken as the sign that the page has finished loading its
        // defaults.
        waitFor(() -> !text(page, R.id.tvpubliishDay).isEmpty());
        View release = label(page, "发布");
        click(release);
        // An empty amount is reported by a toast, while the checks below report through a dialog.
        assertEquals("借款金额未输入", ShadowToast.getTextOfLatestToast());
        // 0 and 15 both give the multiple-of-10 message, and 12.5 is rejected as illegal input.
        for (String[] bad : new String[][]{{"0", "借款金额输入错误；请输入10的整数倍"},
                {"12.5", "借款金额输入非法内容"}, {"15", "借款金额输入错误；请输入10的整数倍"}}) {
            ((EditText) page.findViewById(R.id.etLoanMoney)).setText(bad[0]);
            click(release);
            assertEquals(bad[1], dialogMessage());
        }
        // Typing a rate of 30 raises the range dialog at once, and the field is reset to 24, the
        // upper limit.
        type(page, "1000", "365", "30");
        assertEquals("年利率为0-24之间", dialogMessage());
        assertEquals("24", text(page, R.id.etInterestRate));
        ((EditText) page.findViewById(R.id.etLoanDay)).setText("1827");
        // 1827 days is over 5 × 365 = 1825, so the field is cut back to 1825.
        assertEquals("期限不超过5年", dialogMessage());
        assertEquals("1825", text(page, R.id.etLoanDay));
        // With 1825 days at 24%, interest is 1000 × 0.24 × 1825 / 365 = 1200, giving a total of
        // 2200.0.
        assertEquals("2200.0", text(page, R.id.tvTotal).trim());
        // Once amount, rate and days are valid, the remaining checks come in order: the agreement
        // must be ticked first, then recipients chosen.
        click(release);
        assertEquals("请先阅读相关协议", dialogMessage());
        click(page.findViewById(R.id.bAgree));
        click(release);
        assertEquals("请选择发布对象", dialogMessage());
    }

    @Test
    public void signThePublishedIouAndSeeTheResult() throws Exception {
        String a = register("戊"), b = register("己");
        // b logs in first and a last, so a is the user who publishes.
        String tb = login(b), ta = login(a);
        befriend(ta, userId(ta, a), tb, userId(ta, b));
        IOUIssuedActivity page = openPublishPage();
        waitFor(() -> !text(page, R.id.tvpubliishDay).isEmpty());
        type(page, "1000", "365", "24");
        chooseFriends(page, 0);
        click(page.findViewById(R.id.bAgree));
        click(label(page, "发布"));
        Intent intent = nextStarted(page);
        SignActivity sign = start(SignActivity.class, intent);
        // A refused storage permission gives a toast pointing to system settings; the permission
        // is then granted before signing continues.
        interruptPermissionRequest(sign);
        assertEquals("请在系统设置中开启外部存储权限", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The clear and confirm buttons are reached by tag from the root view of the sign layout.
        View root = sign.findViewById(R.id.llSign).getRootView();

        // rightBtn opens the agreement page with the same URL the sign page was given.
        click(sign.findViewById(R.id.rightBtn));
        Intent agreement = nextStarted(sign);
        assertEquals(BorrowMoneySignActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(intent.getStringExtra("agreementUrl"), agreement.getStringExtra("agreementUrl"));

        // Confirming before drawing anything gives the not-signed dialog.
        click(root.findViewWithTag("sure"));
        assertEquals("您还没有签字", dialogMessage());
        // A stroke sets the pad's edit flag and leaves ink in its cache bitmap; clearing resets
        // both.
        draw(sign, 40);
        assertTrue(sign.pageSignViewControls.edit && ink(sign.pageSignViewControls.getCacheBitmap()) > 0);
        click(root.findViewWithTag("clear"));
        assertFalse(sign.pageSignViewControls.edit || ink(sign.pageSignViewControls.getCacheBitmap()) > 0);
        draw(sign, 80);
        click(root.findViewWithTag("sure"));
        Intent result = nextStarted(sign);
        // A successful signature finishes both the publish page and the sign page, then opens the
        // success page.
        assertTrue(page.isFinishing() && sign.isFinishing());
        assertEquals(PublishSuccessActivity.class.getName(), result.getComponent().getClassName());
        // The agreement URL from the result is fetched from the running server; the \A delimiter
        // makes next() return the whole page as one string.
        try (Scanner in = new Scanner(new URL(result.getStringExtra("agreementUrl")).openStream(), "UTF-8")) {
            Matcher signed = Pattern.compile("甲方签名：<img src=\"data:image/png;base64,([^\"]+)\"").matcher(in.useDelimiter("\\A").next());
            assertTrue(signed.find());
            // The borrower's signature is embedded as a base64 PNG; decoding it and finding ink
            // shows that the drawn stroke reached the server, not an empty image.
            byte[] png = Base64.getDecoder().decode(signed.group(1));
            assertTrue(ink(BitmapFactory.decodeByteArray(png, 0, png.length)) > 0);
        }

        PublishSuccessActivity done = start(PublishSuccessActivity.class, result);
        waitFor(() -> !text(done, R.id.tvTime).isEmpty());
        // The success page shows amounts with two decimals, and it shows the creation time exactly
        // as the server's loan detail gives it.
        assertEquals("1000.00", text(done, R.id.tvLoanMoney));
        assertEquals("365", text(done, R.id.tvDay));
        assertEquals("240.00", text(done, R.id.tvInterestMoney));
        assertEquals("1240.00", text(done, R.id.tvRepaymentMoney));
        assertEquals("24", text(done, R.id.tvInterestRate));
        String loanId = app().getSharedPreferences("local", 0).getString("loanId", null);
        assertEquals(post(ta, "loan/queryLoanDetail", "loanId", loanId).getJSONObject("resultEntity").getString("createtime"),
                text(done, R.id.tvTime));
        // 完成 leads to the IOU manager, whose list loads with the one new loan marked 已发布.
        click(label(done, "完成"));
        Intent manage = nextStarted(done);
        assertEquals(IOUMangerActivity.class.getName(), manage.getComponent().getClassName());
        IOUMangerActivity list = start(IOUMangerActivity.class, manage);
        ListView rows = list.findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("已发布", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.loanStatusImg)).getText());
    }

    /**
     * Taps the loan button on a fresh MainActivity and starts the activity that tap requested.
     */
    private static IOUIssuedActivity openPublishPage() {
        MainActivity main = start(MainActivity.class);
        click(main.findViewById(R.id.loanBtn));
        return start(IOUIssuedActivity.class, nextStarted(main));
    }

    /**
     * Fields are set in the order amount, days, rate. Each setText runs the page's own input
     * handling, so an out-of-range value is reported and corrected as soon as it is typed.
     */
    private static void type(Activity page, String money, String days, String rate) {
        ((EditText) page.findViewById(R.id.etLoanMoney)).setText(money);
        ((EditText) page.findViewById(R.id.etLoanDay)).setText(days);
        ((EditText) page.findViewById(R.id.etInterestRate)).setText(rate);
    }

    /** Opens 选择好友, picks (toggles) the friend at row, confirms, hands the result back; returns the chosen users. */
    private static String chooseFriends(IOUIssuedActivity page, int row) throws Exception {
        // The click goes to the parent of the 选择好友 > label, the row view that holds it.
        click((View) label(page, "选择好友 >").getParent());
        Intent intent = nextStarted(page);
        ChooseFriendActivity choose = start(ChooseFriendActivity.class, intent);
        ListView list = choose.findViewById(R.id.listView);
        // Waits until the friend list has filled as far as the requested row.
        waitFor(() -> list.getChildCount() > row);
        click(list.getChildAt(row));
        click(choose.findViewById(R.id.sureBtn));
        // Robolectric does not pass the chooser's result back on its own, so the result intent is
        // delivered to the publish page by hand before the users extra is read.
        shadowOf(page).receiveResult(intent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        return shadowOf(choose).getResultIntent().getStringExtra("users");
    }

    /**
     * Counts pixels with any opacity. A fully transparent bitmap gives 0, so a positive count
     * means something was drawn.
     */
    private static int ink(Bitmap bitmap) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                n += Color.alpha(bitmap.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * Sends one stroke of four events 20 ms apart: down, two moves and up. For y = 40 the points
     * are (20,40), (60,50), (100,60) and (140,70); y = 80 draws a second, lower stroke.
     */
    private static void draw(SignActivity sign, float y) {
        View pad = sign.pageSignViewControls;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(0, i * 20, actions[i], 20 + 40 * i, y + 10 * i, 0);
            pad.dispatchTouchEvent(e);
            // Events from obtain() come from a shared pool and go back to it once dispatched.
            e.recycle();
        }
    }
}
