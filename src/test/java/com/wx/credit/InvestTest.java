/*
 * Exercises the invest tab and the lending flow, from listing IOUs published to the user through
 * signing as lender. Accounts are registered, logged in and linked with befriend. Each IOU is then
 * driven through the server with publish, invest, voucher and payOff before screens are started.
 * In each test the account whose screens are checked logs in last. publish posts a fixed
 * 1000-yuan, 30-day IOU to a comma-separated list of user ids.
 */
package com.wx.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.wx.credit.activity.InvestDetailActivity;
import com.wx.credit.activity.MainActivity;
import com.wx.credit.activity.PublishSuccessActivity;
import com.wx.credit.activity.SignActivity;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.json.JSONObject;
import org.junit.Test;

public class InvestTest extends AppTestBase {

    @Test
    public void investTabListsWhatFriendsPublishedToMe() throws Exception {
        String bp = register("借款甲"), xp = register("出借乙"), op = register("旁人丙"), mp = register("我丁");
        // me logs in last; b is then befriended with me and with x.
        String b = login(bp), x = login(xp), o = login(op), me = login(mp), bId = userId(me, bp), meId = userId(me, mp), xId = userId(me, xp);
        befriend(b, bId, me, meId);
        befriend(b, bId, x, xId);
        // A fixed past server clock stamps the settled and the taken IOU, so their shown dates are
        // constants. finally puts the real clock back.
        server.clock = Clock.fixed(LocalDateTime.of(2024, 3, 15, 10, 30).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
        try {
            // The first IOU goes through invest, both vouchers and payOff; the second is only
            // invested.
            String settled = publish(b, meId + "," + xId);
            invest(x, settled);
            voucher(x, settled, "loanVoucher");
            voucher(b, settled, "repaymentVoucher");
            post(x, "loan/payOff", "loanId", settled);
            invest(x, publish(b, meId + "," + xId));
        } finally {
            server.clock = Clock.systemDefaultZone();
        }
        String open = publish(b, meId);
        // This one is published only to o and must not reach my list. open and the taken IOU make
        // the two rows.
        publish(b, userId(o, op));
        MainActivity main = start(MainActivity.class);
        click(((ViewGroup) main.findViewById(R.id.bottomBar)).getChildAt(1));
        ListView list = main.findViewById(R.id.startlistView);
        // Counts the rows laid out as children, not the adapter's items.
        waitFor(() -> list.getChildCount() == 2);
        View openRow = list.getChildAt(0), takenRow = list.getChildAt(1);
        assertEquals("借款甲", text(openRow, R.id.etUserName));
        // 100000 shows as 1000.00 and interestRate 1000 as 10, both in hundredths.
        assertEquals("1000.00|10|借款天数30天", text(openRow, R.id.loanMoney) + "|" + text(openRow, R.id.rate) + "|" + text(openRow, R.id.deadline));
        assertEquals(View.GONE, openRow.findViewById(R.id.date).getVisibility());
        // An open IOU is at full opacity with no date header or status. A taken one is dimmed to
        // 0.7 and shows both.
        assertEquals(1f, openRow.findViewById(R.id.content).getAlpha(), 0);
        assertEquals(View.GONE, openRow.findViewById(R.id.loadStatus).getVisibility());
        assertEquals("2024年03月|10:30|发布日期:2024-03-15", text(takenRow, R.id.date) + "|" + text(takenRow, R.id.time) + "|" + text(takenRow, R.id.lvPublishTime));
        assertEquals(View.VISIBLE, takenRow.findViewById(R.id.date).getVisibility());
        assertEquals(0.7f, takenRow.findViewById(R.id.content).getAlpha(), 0.001);
        assertEquals(View.VISIBLE, takenRow.findViewById(R.id.loadStatus).getVisibility());

        main.findViewById(R.id.finish).performClick();
        ListView done = main.findViewById(R.id.finishlistView);
        waitFor(() -> done.getChildCount() == 1);
        // The repayment date is the fixed publish day plus the 30 loan days.
        assertEquals("还款日期:2024-04-14", text(done.getChildAt(0), R.id.repaymentDate));

        main.findViewById(R.id.start).performClick();
        publish(b, meId);
        SwipeRefreshLayout swipe = main.findViewById(R.id.id_swipe_start);
        // The drag runs down from y 10 to 400 to start a refresh. The wait also needs the spinner
        // to stop, so the third row has to come from that refresh.
        drag(swipe, 10, 400);
        waitFor(() -> list.getCount() == 3 && !swipe.isRefreshing());

        // The new IOU is listed first, so open now sits at row 1. Its click passes loanId and type
        // 1 to the detail screen.
        click(list.getChildAt(1).findViewById(R.id.content));
        Intent detail = nextStarted(main);
        assertEquals(InvestDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(open + "/1", detail.getStringExtra("loanId") + "/" + detail.getStringExtra("type"));
    }

    @Test
    public void investingSignsMeInAsTheLender() throws Exception {
        String mp = register("出借己"), bp = register("借款戊"), b = login(bp), me = login(mp), meId = userId(me, mp);
        befriend(b, userId(me, bp), me, meId);
        String loanId = publish(b, meId);
        MainActivity main = start(MainActivity.class);
        InvestDetailActivity detail = openDetail(loanId);
        // Interest 822 and repayment 100822 hundredths show as 8.22 and 1008.22.
        assertEquals("借款戊|借入(1000.00)元|1000.00|10%|30天|日常消费|8.22|1008.22", text(detail, R.id.userHead) + "|" + text(detail, R.id.borrow) + "|" + text(detail, R.id.loanMoney) + "|"
                + text(detail, R.id.rate) + "|" + text(detail, R.id.loanday) + "|" + text(detail, R.id.useType) + "|"
                + text(detail, R.id.tvInterestRate) + "|" + text(detail, R.id.tvTotal));
        // Signing before ticking the agreement only raises a dialog.
        click(detail.findViewById(R.id.sign));
        waitForDialog("请先阅读相关协议");
        click(detail.findViewById(R.id.bAgree));
        click(detail.findViewById(R.id.sign));
        Intent signIntent = nextStarted(detail);
        assertEquals("1", signIntent.getStringExtra("invest"));
        // SignActivity is started by hand from the captured intent, after storage write permission
        // is granted.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SignActivity sign = start(SignActivity.class, signIntent);
        // Confirming with an empty pad is refused. The drag then draws on the pad before the
        // second confirm.
        click(sign.getWindow().getDecorView().findViewWithTag("sure"));
        waitForDialog("您还没有签字");
        drag(sign.pageSignViewControls, 40, 200);
        click(sign.getWindow().getDecorView().findViewWithTag("sure"));
        PublishSuccessActivity result = start(PublishSuccessActivity.class, nextStarted(sign));
        assertEquals("该借条已投资成功", text(result, R.id.result));
        // Success finishes the detail and sign screens but leaves main running.
        assertTrue(detail.isFinishing() && sign.isFinishing() && !main.isFinishing());
        for (String side : new String[]{b, me}) {
            // Borrower and lender both read the same status and lender name.
            JSONObject loan = post(side, "loan/queryLoanDetail", "loanId", loanId).getJSONObject("resultEntity");
            assertEquals("0609/出借己", loan.getString("loanStatus") + "/" + loan.getString("lenderName"));
        }
    }

    @Test
    public void anIouTakenMeanwhileOrMyOwnCannotBeInvested() throws Exception {
        String bp = register("借款庚"), xp = register("出借辛"), mp = register("出借壬");
        // The IOU is published to me and x, not to other.
        String b = login(bp), x = login(xp), other = login(register("旁人癸")), me = login(mp), loanId = publish(b, userId(me, mp) + "," + userId(me, xp));
        assertEquals("该借条未向您发布", post(other, "sign/getInvestAgreement", "loanId", loanId).getString("resultMsg"));
        assertEquals("不能投资自己的借条", post(b, "sign/getInvestAgreement", "loanId", loanId).getString("resultMsg"));
        // The agreement id is built from the loan id and the borrower's user id, so the borrower
        // is also refused at the signing step.
        assertEquals("不能投资自己的借条", post(b, "sign/signInvestAgreement", "agreementId", "I" + loanId + "_" + userId(b, bp), "signImage", "AAAA").getString("resultMsg"));
        start(MainActivity.class);
        // The detail opens while the IOU is still free. x then takes it, so my sign attempt meets
        // the server's refusal.
        InvestDetailActivity detail = openDetail(loanId);
        invest(x, loanId);
        click(detail.findViewById(R.id.bAgree));
        click(detail.findViewById(R.id.sign));
        waitForDialog("借条已抢光");
    }

    private static InvestDetailActivity openDetail(String loanId) {
        Intent intent = new Intent(app(), InvestDetailActivity.class).putExtra("loanId", loanId).putExtra("type", "1");
        InvestDetailActivity detail = start(InvestDetailActivity.class, intent);
        // The agreement view becoming visible marks the detail as loaded.
        waitFor(() -> detail.findViewById(R.id.agreeMent).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    private static void drag(View v, int from, int to) {
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, from, 0));
        // For 10 to 400 the moves land on y 10, 40, …, 400, with x drifting right by y/4.
        for (int y = from; y <= to; y += 30) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50 + y / 4, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, to, 0));
    }

    private static String publish(String token, String users) throws Exception {
        // Amounts are in hundredths: 100000 is 1000.00, interest 822 is 8.22, and rate 1000 is
        // 10%.
        return post(token, "loan/publishLoan", "loanMoney", "100000", "interestMoney", "822", "repaymentMoney", "100822", "interestRate", "1000",
                "loadDay", "30", "loanUsage", "0501", "publishDay", "0801", "users", users).getJSONObject("resultEntity").getString("loanId");
    }

}
