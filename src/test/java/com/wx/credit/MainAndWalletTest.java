/*
 * Checks the main screen's five tabs, the update check, the wallet page and logging out. Tests
 * raise server.newestVersion to trigger the update dialog, and sameVersion sets it back after each
 * test. quiet waits for the app's request threads to end, then drains the main looper, so a test
 * can assert that nothing further happened. iou posts amounts in hundredths and leaves the IOU
 * merely published when lenderToken is null.
 */
package com.wx.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.wx.credit.activity.IOUIssuedActivity;
import com.wx.credit.activity.IOUMangerActivity;
import com.wx.credit.activity.LoginActivity;
import com.wx.credit.activity.MainActivity;
import com.wx.credit.activity.RealNameActivity;
import com.wx.credit.activity.SettingActivity;
import com.wx.credit.activity.WelcomeActivity;
import com.wx.credit.application.CommonApplication;
import com.wx.credit.util.SpUtils;
import com.wx.credit.util.UpdataService;

import java.util.List;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainAndWalletTest extends AppTestBase {

    @After
    public void sameVersion() {
        // Resetting after each test keeps a raised version from showing the update dialog in later
        // tests.
        server.newestVersion = "1.0";
    }

    /** Runs the main looper until every request the app has sent has been answered. */
    private static void quiet() {
        // Threads named x.http are taken to be the app's requests. Once none remain, idling the
        // looper runs the callbacks they posted.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("x.http")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String cls(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** An IOU of the borrower's, invested by the lender when lenderToken is given. */
    private static void iou(String token, String lenderId, String lenderToken, String fen) throws Exception {
        // fen is both the loan and the repayment, since interest is zero.
        String loanId = post(token, "loan/publishLoan", "interestMoney", "0", "interestRate", "0", "loadDay", "7",
                "loanMoney", fen, "loanUsage", "0501", "publishDay", "0807", "repaymentMoney", fen, "users", lenderId)
                .getJSONObject("resultEntity").getString("loanId");
        if (lenderToken != null) {
            invest(lenderToken, loanId);
        }
    }

    @Test
    public void fiveTabsShowTheirPagesAndTheLoanTabOpensTheIouForm() throws Exception {
        login(register("标签"));
        MainActivity main = start(MainActivity.class);
        CommonTabLayout bar = main.findViewById(R.id.bottomBar);
        List<Fragment> pages = main.getFragmentManager().getFragments();
        String[] titles = {"首 页", "投 资", "我要借钱", "好 友", "钱 包"};
        // Tab 2 gets 0 here and is left out of the loop below.
        int[] icons = {R.drawable.icon_news_active, R.drawable.icon_inves_active, 0, R.drawable.icon_friends_active, R.drawable.icon_package_active};
        assertEquals(5, bar.getChildCount());
        // Tab 2 is skipped because it opens the IOU form instead of a page. Ending on tab 0 leaves
        // the home page showing.
        for (int i : new int[] {1, 3, 4, 0}) {
            ViewGroup tab = (ViewGroup) bar.getChildAt(i);
            click(tab);
            assertEquals(titles[i], ((TextView) tab.getChildAt(1)).getText().toString());
            assertEquals(icons[i], shadowOf(((ImageView) tab.getChildAt(0)).getDrawable()).getCreatedFromResId());
            for (int j = 0; j < 5; j++) {
                // Each click in the loop makes exactly one of the five fragments visible.
                assertEquals(i + "/" + j, i == j, pages.get(j).isVisible());
            }
        }
        assertEquals("我要借钱", ((TextView) ((ViewGroup) bar.getChildAt(2)).getChildAt(1)).getText().toString());

        click(bar.getChildAt(3));
        // Tapping the centre tab from the friends tab opens the form and keeps tab 3 selected.
        click(bar.getChildAt(2));
        assertEquals(IOUIssuedActivity.class.getName(), cls(nextStarted(main)));
        assertEquals(3, bar.getCurrentTab());
        assertTrue(pages.get(3).isVisible());

        click(bar.getChildAt(0));
        // The home page's loan button opens the same form.
        click(main.findViewById(R.id.loanBtn));
        assertEquals(IOUIssuedActivity.class.getName(), cls(nextStarted(main)));
        assertEquals(0, bar.getCurrentTab());
    }

    @Test
    public void newerVersionOnTheServerIsDownloadedAndOfferedForInstall() throws Exception {
        login(register("更新"));
        server.newestVersion = "1.1";
        start(MainActivity.class);
        waitForDialog("发现新版本是否更新？");
        // Accepting starts UpdataService. The lambda stores each polled service intent in the
        // array so the test can read it afterwards.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] service = new Intent[1];
        waitFor(() -> (service[0] = shadowOf(CommonApplication.getInstance()).getNextStartedService()) != null);
        assertEquals(UpdataService.class.getName(), cls(service[0]));

        // Robolectric only records a started service, so the service is built and run by hand.
        Robolectric.buildService(UpdataService.class, service[0]).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(CommonApplication.getInstance()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("content", install[0].getData().getScheme());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The downloaded package is opened through the granted content URI and read as a zip.
        // Entries are skipped until assets/version.txt, whose text must name version 1.1.
        try (ZipInputStream zip = new ZipInputStream(app().getContentResolver().openInputStream(install[0].getData()))) {
            while (!zip.getNextEntry().getName().equals("assets/version.txt")) { }
            assertEquals("com.wx.credit 1.1\n", new String(zip.readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void updateDialogCancelsAndStaysAwayForTheSameVersion() throws Exception {
        login(register("不更"));
        server.newestVersion = "1.1";
        start(MainActivity.class);
        waitForDialog("发现新版本是否更新？");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        quiet();
        assertFalse(dialog.isShowing());
        // Nothing is showing and no service was started.
        assertNull(shadowOf(CommonApplication.getInstance()).getNextStartedService());

        server.newestVersion = "1.0";
        // With the server back at 1.0, a new start shows no dialog: the latest dialog is still the
        // cancelled one.
        start(MainActivity.class);
        quiet();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // An installed 1.9 against server 1.10 must raise the dialog. A plain string ordering
        // would sort 1.10 before 1.9 and miss it.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.9";
        server.newestVersion = "1.10";
        start(MainActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertEquals("发现新版本是否更新？", dialogMessage());
    }

    @Test
    public void walletShowsTheServersTotalsAndOpensItsPages() throws Exception {
        String phone = register("王钱包"), friend = register("赵朋友");
        String friendToken = login(friend), token = login(phone);
        String me = userId(token, phone), other = userId(token, friend);
        // me borrows 1000.00 that the friend invests, plus 700.00 left published, and lends the
        // friend 250.50. The wallet shows 1000.00 borrowed, so the uninvested IOU is not counted.
        iou(token, other, friendToken, "100000");
        iou(token, other, null, "70000");
        iou(friendToken, me, token, "25050");

        MainActivity main = start(MainActivity.class);
        click(((ViewGroup) main.findViewById(R.id.bottomBar)).getChildAt(4));
        View page = main.getFragmentManager().getFragments().get(4).getView();
        waitFor(() -> "王钱包".equals(text(main, R.id.userTv)));
        assertEquals(phone, text(main, R.id.phoneTv));
        assertEquals("1000.00", text(main, R.id.loanMoney));
        assertEquals("250.50", text(main, R.id.investMoney));

        ListView list = page.findViewById(R.id.listView);
        // Positions 1 to 3 open the IOU manager, a help page to view, and the real-name page. A
        // null view is enough for performItemClick.
        list.performItemClick(null, 1, 1);
        assertEquals(IOUMangerActivity.class.getName(), cls(nextStarted(main)));
        list.performItemClick(null, 2, 2);
        Intent help = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("helpdesk.example", help.getData().getHost());
        list.performItemClick(null, 3, 3);
        RealNameActivity realName = start(RealNameActivity.class, nextStarted(main));
        // The real-name page shows the name and a masked id number.
        waitFor(() -> text(realName, R.id.etUserName).equals("姓名：王钱包"));
        assertEquals("身份证：11010119900101****", text(realName, R.id.idno));
    }

    @Test
    public void logOutForgetsTheAccountAndTheNextStartAsksForLogin() throws Exception {
        login(register("退出"));
        SpUtils.putBoolean(app(), "first_open", true);
        MainActivity main = start(MainActivity.class);
        click(((ViewGroup) main.findViewById(R.id.bottomBar)).getChildAt(4));
        click(main.getFragmentManager().getFragments().get(4).getView().findViewById(R.id.setting));
        SettingActivity setting = start(SettingActivity.class, nextStarted(main));
        click(setting.findViewById(R.id.logoutBtn));
        assertEquals(LoginActivity.class.getName(), cls(nextStarted(setting)));
        assertTrue(main.isFinishing());
        // Logout clears the token and the phone number and password saved under "local".
        assertNull(CommonApplication.getInstance().token);
        assertNull(app().getSharedPreferences("local", 0).getString("phoneNumber", null));
        assertNull(app().getSharedPreferences("local", 0).getString("pwd", null));

        WelcomeActivity welcome = start(WelcomeActivity.class);
        // With nothing saved, the welcome screen goes straight to login.
        assertEquals(LoginActivity.class.getName(), cls(nextStarted(welcome)));
    }
}
