/*
 * Walks an IOU through the manager screens: listing, filtering, refresh, cancel, renewal,
 * settlement, voucher uploads and refusals. iou registers a lender and a borrower, keeps their
 * tokens, the lender's id and the loan id in fields, and advances the IOU with server calls.
 * publish reuses those fields to add another IOU. manager starts the screens under a token, row
 * waits for a row with a given status text, and detail opens that row's page. days moves the
 * server clock, and resetClock restores it after each test.
 */
package com.wx.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.credit.activity.BorrowMoneySignActivity;
import com.wx.credit.activity.IOUMangerActivity;
import com.wx.credit.activity.InvestDetailActivity;
import com.wx.credit.activity.MainActivity;
import com.wx.credit.activity.ShowImageActivity;
import com.wx.credit.application.CommonApplication;
import com.wx.credit.util.Const;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ManageTest extends AppTestBase {
    /**
     * bt and lt are the borrower's and lender's tokens, lid the lender's user id, and id the last
     * published loan. iou sets them, so it must run before publish.
     */
    private String bt, lt, lid, id;

    @After
    public void resetClock() {
        server.clock = Clock.systemDefaultZone();
    }

    private static void days(int n) {
        // Offsets are from the real clock, so days(30) then days(31) means 31 days from now, not
        // 61.
        server.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(n));
    }

    /** Borrower, lender, an IOU (1000 yuan + 10, 12%, 30 days); steps: 1 invested, 2 lent, 3 repaid. */
    private void iou(int steps) throws Exception {
        String l = register("贷方");
        lid = userId(lt = login(l), l);
        bt = login(register("借方"));
        publish();
        // Each step builds on the one before: invest, then the lender's loan voucher, then the
        // borrower's repayment voucher.
        if (steps > 0) invest(lt, id);
        if (steps > 1) voucher(lt, id, "loanVoucher");
        if (steps > 2) voucher(bt, id, "repaymentVoucher");
    }

    private void publish() throws Exception {
        // Hundredths again: 1000.00 lent, 10.00 interest, 1010.00 due, at a rate of 12%.
        id = post(bt, "loan/publishLoan", "loanMoney", "100000", "interestMoney", "1000", "repaymentMoney", "101000",
                "interestRate", "1200", "loadDay", "30", "loanUsage", "0501", "publishDay", "0801", "users", lid)
                .getJSONObject("resultEntity").getString("loanId");
    }

    private static String t(View v, int... ids) {
        String s = "";
        for (int id : ids) s += " " + ((TextView) v.findViewById(id)).getText();
        // substring(1) drops the leading space, so at least one id is required.
        return s.substring(1);
    }

    private static String day(int n) {
        return LocalDate.now().plusDays(n).toString();
    }

    private int friendsLoans() throws Exception {
        // Counts the friends' IOUs offered to the lender.
        return post(lt, "loan/queryFriendsLoan", "type", "0").getJSONArray("resultEntity").length();
    }

    private static int count(Activity m) {
        return ((ListView) m.findViewById(R.id.listView)).getAdapter().getCount();
    }

    private static IOUMangerActivity manager(String token) {
        // The token is set directly, and MainActivity is started before the manager screen.
        CommonApplication.getInstance().token = token;
        start(MainActivity.class);
        return start(IOUMangerActivity.class);
    }

    private static View row(Activity m, int list, String status) {
        ListView v = m.findViewById(list);
        View[] r = new View[1];
        waitFor(() -> {
            for (int i = 0; i < v.getAdapter().getCount(); i++) {
                // A fresh view is built for every adapter row. r[0] keeps the last one built,
                // which is the match when the loop returns true.
                if (status.equals(t(r[0] = v.getAdapter().getView(i, null, v), R.id.loanStatusImg))) return true;
            }
            return false;
        });
        return r[0];
    }

    private static void filter(IOUMangerActivity m, int which, int rows) {
        click(m.findViewById(R.id.selectBtn));
        // Picks a filter entry in the dialog by index, then waits for the filtered row count.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        waitFor(() -> count(m) == rows);
    }

    private InvestDetailActivity detail(String token, String status) {
        IOUMangerActivity m = manager(token);
        // The lender's IOUs are in investlistView and the borrower's in listView.
        click(row(m, token.equals(lt) ? R.id.investlistView : R.id.listView, status));
        InvestDetailActivity d = start(InvestDetailActivity.class, nextStarted(m));
        waitFor(() -> text(d, R.id.loanday).length() > 0);
        return d;
    }

    private static void upload(InvestDetailActivity d, String done) throws Exception {
        File f = new File(d.getCacheDir(), "v.jpg");
        // Image type 1 is TYPE_INT_RGB; a 4×4 JPEG is enough to upload.
        ImageIO.write(new BufferedImage(4, 4, 1), "jpg", f);
        pick(d, f);
        waitFor(() -> text(d, R.id.sign).equals(done));
    }

    /** Picks the file from the album for the page's upload button. */
    private static void pick(InvestDetailActivity d, File f) {
        shadowOf(d.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        click(d.findViewById(R.id.sign));
        // Entry 1 of the source dialog is the album. The file's URI is fed back as the picked
        // result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(d).receiveResult(nextStarted(d), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    private static void see(InvestDetailActivity d, int button, String title) {
        click(d.findViewById(button));
        ShowImageActivity s = start(ShowImageActivity.class, nextStarted(d));
        assertEquals(title, text(s, R.id.tvTitle));
        // The image loads asynchronously, so this waits for a drawable.
        waitFor(() -> ((ImageView) s.findViewById(R.id.imageView)).getDrawable() != null);
    }

    @Test
    public void listsShowStatusAmountsDatesAndButtons() throws Exception {
        iou(2);
        publish();
        IOUMangerActivity m = manager(bt);
        View p = row(m, R.id.listView, "已发布"), l = row(m, R.id.listView, "已借款");
        // The published row shows 1010.00 due on 1000.00 at 12%, with a cancel button. The lent
        // row shows the lender and a due date 30 days out.
        assertEquals("1010.00 1000.00 12% 取消借条 发布日期:" + day(0), t(p, R.id.pay, R.id.capital, R.id.rate, R.id.renewal, R.id.tvPublishTime));
        assertEquals("出借人：贷方 还款日期:" + day(30) + " 还款 续期", t(l, R.id.etUserName, R.id.tvBorrowTime, R.id.repayment, R.id.renewal));
        m = manager(lt);
        m.findViewById(R.id.my_invest).performClick();
        // Switching to my investments hides the borrow list.
        assertFalse(m.findViewById(R.id.listView).isShown());
        View i = row(m, R.id.investlistView, "已投资");
        assertEquals("借给：借方", t(i, R.id.etUserName));
        // The lender's invested row has no bottom bar.
        assertEquals(View.GONE, i.findViewById(R.id.bottom).getVisibility());
    }

    @Test
    public void statusFilterAndOverdue() throws Exception {
        iou(2);
        publish();
        IOUMangerActivity m = manager(bt);
        row(m, R.id.listView, "已发布");
        // There are two IOUs, one published and one lent due in 30 days. Index 3, labelled 未到期,
        // lists only the lent one; index 2 lists none.
        filter(m, 3, 1);
        assertEquals("未到期", text(m, R.id.selectBtn));
        filter(m, 2, 0);
        // On the due day, index 4 finds one row and index 1 none. One day later, index 0 lists
        // both and index 1 finds the overdue IOU.
        days(30);
        filter(m, 4, 1);
        filter(m, 1, 0);
        days(31);
        filter(m, 0, 2);
        filter(m, 1, 1);
        // The overdue row's repayment button opens the detail with both voucher buttons.
        click(row(m, R.id.listView, "已逾期").findViewById(R.id.repayment));
        InvestDetailActivity d = start(InvestDetailActivity.class, nextStarted(m));
        waitFor(() -> t(d.findViewById(R.id.bottom), R.id.showLoanBtn, R.id.sign).equals("查看放款凭证 上传还款凭证"));
    }

    @Test
    public void pullToRefresh() throws Exception {
        iou(0);
        IOUMangerActivity m = manager(bt);
        row(m, R.id.listView, "已发布");
        publish();
        SwipeRefreshLayout s = m.findViewById(R.id.id_swipe_borrow);
        // Actions 0, 2, 2 and 1 are down, move, move and up. The 490-pixel pull starts a refresh
        // that brings in the second IOU.
        for (int[] e : new int[][]{{0, 10}, {2, 60}, {2, 500}, {1, 500}}) {
            s.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
        }
        waitFor(() -> count(m) == 2);
        assertFalse(s.isRefreshing());
    }

    @Test
    public void cancelTakesTheIouOffBothLists() throws Exception {
        iou(0);
        assertEquals(1, friendsLoans());
        IOUMangerActivity m = manager(bt);
        View r = row(m, R.id.listView, "已发布");
        // On a published row this button cancels. Cancelling removes the IOU from the borrower's
        // list and from the lender's offers.
        click(r.findViewById(R.id.renewal));
        waitForToast("借条已取消");
        waitFor(() -> count(m) == 0);
        assertEquals(0, friendsLoans());
    }

    @Test
    public void renewal() throws Exception {
        iou(2);
        IOUMangerActivity m = manager(bt);
        View r = row(m, R.id.listView, "已借款");
        click(r.findViewById(R.id.renewal));
        waitForToast("您的续期申请已发出，请等续期已确认待出借人确认");
        // After the request, the borrower's renewal button hides, and the lender sees a confirm
        // button on the same IOU.
        waitFor(() -> row(m, R.id.listView, "已借款").findViewById(R.id.renewal).getVisibility() == View.GONE);
        IOUMangerActivity l = manager(lt);
        View i = row(l, R.id.investlistView, "已投资");
        assertEquals("确定续期", t(i, R.id.renewal));
        click(i.findViewById(R.id.renewal));
        waitForToast("续期已确认");
        View n = row(l, R.id.investlistView, "续期中");
        // A confirmed renewal moves the due date from 30 to 60 days out, and the renewal date
        // begins with today.
        assertEquals("还款日期:" + day(60), t(n, R.id.tvBorrowTime));
        assertTrue(t(n, R.id.renewalDate).startsWith(day(0)));
    }

    @Test
    public void settlement() throws Exception {
        iou(3);
        IOUMangerActivity m = manager(lt);
        View r = row(m, R.id.investlistView, "待结清确认");
        // After both vouchers the lender gets a settle button, and settling marks the IOU repaid.
        click(r.findViewById(R.id.settle));
        waitForToast("您的借款已结清");
        row(m, R.id.investlistView, "已还清");
    }

    @Test
    public void lenderUploadsTheLoanVoucher() throws Exception {
        iou(1);
        InvestDetailActivity d = detail(lt, "待放款凭证上传");
        upload(d, "修改放款凭证");
        // Widths above zero mean both buttons have been laid out.
        waitFor(() -> d.findViewById(R.id.showLoanBtn).getWidth() > 0 && d.findViewById(R.id.sign).getWidth() > 0);
        assertTrue(d.findViewById(R.id.lvBorrowTime).isShown() && d.findViewById(R.id.repayment).isShown());
        assertEquals(day(0) + " " + day(30), t(d.getWindow().getDecorView(), R.id.tvBorrowTime, R.id.enddate));
        // The screen at index 1 of Const's activity list must now show the IOU as invested.
        row(Const.getInstance().arrayList.get(1), R.id.investlistView, "已投资");
    }

    @Test
    public void borrowerUploadsTheRepaymentVoucher() throws Exception {
        iou(2);
        InvestDetailActivity d = detail(bt, "已借款");
        // A file that doesn't exist makes the upload fail with a dialog before the real upload
        // succeeds.
        pick(d, new File(d.getCacheDir(), "gone.jpg"));
        waitForDialog("上传失败");
        upload(d, "修改还款凭证");
        // After the upload, linerItems holds two children.
        assertEquals(2, ((ViewGroup) d.findViewById(R.id.linerItems)).getChildCount());
        row(Const.getInstance().arrayList.get(1), R.id.listView, "待对方确认");
    }

    @Test
    public void eachSideSeesBothVouchersAndTheSignedAgreement() throws Exception {
        iou(3);
        post(lt, "loan/payOff", "loanId", id);
        InvestDetailActivity d = null;
        for (String token : new String[]{lt, bt}) {
            // Both sides reach the repaid IOU's detail and open each voucher; d ends as the
            // borrower's page.
            d = detail(token, "已还清");
            see(d, R.id.showLoanBtn, "查看放款凭证");
            see(d, R.id.sign, "查看还款凭证");
        }
        click(d.findViewById(R.id.rightBtn));
        Intent i = nextStarted(d);
        String url = i.getStringExtra("agreementUrl");
        assertEquals(url, shadowOf((WebView) start(BorrowMoneySignActivity.class, i).findViewById(R.id.webView)).getLastLoadedUrl());
        // The agreement URL is fetched directly, and its page must contain the text base64,AAAA.
        assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("base64,AAAA"));
    }

    @Test
    public void refusalsShowTheServersWord() throws Exception {
        iou(0);
        // The row is captured before the lender invests, so its cancel button is out of date and
        // the server refuses.
        View r = row(manager(bt), R.id.listView, "已发布");
        invest(lt, id);
        click(r.findViewById(R.id.renewal));
        waitForDialog("借条已被投资，不能取消");
        // An unknown token makes the manager ask for a new login.
        CommonApplication.getInstance().token = "gone";
        start(IOUMangerActivity.class);
        waitForDialog("请重新登录");
    }
}
