/*
 * Drives the friends features end to end: accounts are created and linked through post calls, then
 * the app's screens are opened and checked. person builds a {phone, token, userid} array, and the
 * helpers read its entries by position. friendsTab logs in and starts MainActivity into main. open
 * then starts whatever screen main or another activity launched last, so it must follow the click
 * that launches it. shows, row, rows and list read ListView adapters and wait for server replies
 * before asserting.
 */
package com.wx.credit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.wx.credit.activity.*;

import java.time.*;

import lecho.lib.hellocharts.model.*;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONObject;
import org.junit.Test;

public class FriendsTest extends AppTestBase {
    /**
     * Set by friendsTab and used as the launching activity for open; it is null until friendsTab
     * runs.
     */
    private MainActivity main;

    /** {phone, token, userid} of a new account. */
    private static String[] person(String name) throws Exception {
        // userId needs a token, so the login has to come before it.
        String phone = register(name), token = login(phone);
        return new String[]{phone, token, userId(token, phone)};
    }

    private static void follow(String[] who, String[]... whom) throws Exception {
        // Sends one request per target, with who's token and the target's user id; with no targets
        // nothing is sent.
        for (String[] w : whom) post(who[1], "friend/followOrCancelByType", "type", "0", "userId", w[2]);
    }

    private static int status(String[] me, String[] other) throws Exception {
        // Searches by the other's phone and reads the first hit. The tests see 3 after a unfollows
        // b while b still follows a, and 2 after a unfollows d, who never followed back.
        return post(me[1], "friend/searchUser", "keyword", other[0]).getJSONArray("resultEntity").getJSONObject(0).getInt("followStatus");
    }

    /** An IOU of the borrower's that the lender signs for (status 0609). */
    private static void lend(String[] borrower, String[] lender, int yuan) throws Exception {
        // Appending "00" to the yuan gives hundredths, so 100 is sent as "10000" and shown as
        // 100.00. Interest is zero, so repayment equals the loan.
        String id = post(borrower[1], "loan/publishLoan", "loanMoney", yuan + "00", "interestMoney", "0", "interestRate", "0",
                "repaymentMoney", yuan + "00", "loadDay", "30", "loanUsage", "0501", "publishDay", "0807", "users", lender[2])
                .getJSONObject("resultEntity").getString("loanId");
        invest(lender[1], id);
    }

    /** Logs me in, starts MainActivity and selects the 好友 tab as a user would; returns the tab's list. */
    private ListView friendsTab(String[] me) throws Exception {
        login(me[0]);
        main = start(MainActivity.class);
        click(((ViewGroup) main.findViewById(R.id.bottomBar)).getChildAt(3));
        // Tab index 3 and fragment index 3 both mean the friends page. The list's position 0 is a
        // header, not a friend.
        return main.getFragmentManager().getFragments().get(3).getView().findViewById(R.id.listView);
    }

    private static <T extends Activity> T open(Class<T> cls, Activity from) {
        // nextStarted reads the intent that from launched, so this only works right after a click
        // that started a screen.
        return start(cls, nextStarted(from));
    }

    private static View row(ListView list, int position) {
        // Idling the main looper lets queued layout and adapter updates run, so the child exists.
        // Subtracting the first visible position turns an adapter position into a child index,
        // because getChildAt counts only visible children.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void hasImage(View view, int image) {
        // Drawables loaded from one resource share a ConstantState, so comparing those avoids
        // comparing two distinct Drawable objects.
        assertEquals(app().getDrawable(image).getConstantState(), view.getBackground().getConstantState());
    }

    /** Waits for the row's followStatus, checks its button's image, clicks it if asked. */
    private static void shows(ListView list, int position, int followStatus, int image, boolean click) {
        // The row's JSON bean is what changes once the follow request is answered, so waiting on
        // it waits for the server. The button image is checked only afterwards.
        JSONObject bean = (JSONObject) list.getItemAtPosition(position);
        waitFor(() -> bean.optInt("followStatus") == followStatus);
        View button = row(list, position).findViewById(R.id.follow_statusBtn);
        hasImage(button, image);
        if (click) click(button);
    }

    /** Every row's texts under the ids. */
    private static String rows(ListView list, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView builds a fresh view per position, so rows off the screen are read
            // too. Ids a row lacks are skipped and leave just the ';' separator, as the header and
            // blank rows in the record show.
            View row = list.getAdapter().getView(i, null, list);
            for (int id : ids) if (row.findViewById(id) != null) s.append(text(row, id)).append(' ');
            s.append(';');
        }
        return s.toString();
    }

    private static ListView list(Activity screen, int rows) {
        ListView list = screen.findViewById(R.id.listView);
        // Waits for the exact count, which also serves as waiting for the server's reply.
        waitFor(() -> list.getCount() == rows);
        return list;
    }

    private static ListView search(Activity screen, String keyword, int rows) {
        ((EditText) screen.findViewById(R.id.keywordEt)).setText(keyword);
        // list waits for the row count, which is how this waits for the search result.
        click(screen.findViewById(R.id.searchBtn));
        return list(screen, rows);
    }

    @Test
    public void friendsTabShowsCountsAndMutualFriendsAndFollowsFromARow() throws Exception {
        // a follows b and d, and b follows back. So a follows two users, has one fan and one
        // mutual friend: the header reads 2/1, and the list holds the header plus b.
        String[] a = person("甲"), b = person("乙"), d = person("丁");
        follow(a, b, d);
        follow(b, a);
        ListView list = friendsTab(a);
        waitFor(() -> list.getCount() == 2);
        View head = list.getAdapter().getView(0, null, list);
        assertEquals("2/1", text(head, R.id.follow_count) + "/" + text(head, R.id.fans_count));
        assertEquals(b[0], text(row(list, 1), R.id.phoneTv));
        // Clicking the mutual row turns it to 0 with the unfollow image, and the search then
        // reports 3 for a to b. Clicking again restores 1 on both.
        shows(list, 1, 1, R.drawable.follow_each_other, true);
        shows(list, 1, 0, R.drawable.un_follow, false);
        assertEquals(3, status(a, b));
        shows(list, 1, 0, R.drawable.un_follow, true);
        shows(list, 1, 1, R.drawable.follow_each_other, false);
        assertEquals(1, status(a, b));
    }

    @Test
    public void followingAndFansListsFollowAndUnfollow() throws Exception {
        String[] a = person("甲"), b = person("乙"), c = person("丙"), d = person("丁");
        follow(a, b, d);
        follow(b, a);
        follow(c, a);
        ListView tab = friendsTab(a);
        View head = tab.getAdapter().getView(0, null, tab);
        // The header comes from a fresh getView; clicking its followers entry opens the list
        // screen.
        click(head.findViewById(R.id.getFollowers));
        ListView list = list(open(QueryFriendByTypeActivity.class, main), 2);
        // a follows b mutually and d one way. Row 0 is b at 1, row 1 is d at 0, and clicking d
        // moves it to 2.
        shows(list, 0, 1, R.drawable.follow_each_other, false);
        shows(list, 1, 0, R.drawable.followed, true);
        shows(list, 1, 2, R.drawable.un_follow, false);
        assertEquals(2, status(a, d));

        click(head.findViewById(R.id.getFans));
        ListView fans = list(open(QueryFriendByTypeActivity.class, main), 2);
        shows(fans, 0, 1, R.drawable.follow_each_other, false);
        // c follows a only, so c's fan row starts at 3. Following back makes it 1 on the row and
        // on the server.
        shows(fans, 1, 3, R.drawable.un_follow, true);
        shows(fans, 1, 1, R.drawable.follow_each_other, false);
        assertEquals(1, status(a, c));
    }

    @Test
    public void searchFindsUsersByNameAndNeverOffersToFollowMyself() throws Exception {
        // The nanoTime suffix keeps accounts from other tests out of the search. Only this user
        // and the one with 乙 appended match.
        String name = "搜" + System.nanoTime();
        person(name + "乙");
        friendsTab(person(name));
        click(main.findViewById(R.id.search));
        Activity screen = open(SearchActivity.class, main);
        ListView list = search(screen, name, 2);
        // Row 1 is my own account, and its follow button is hidden.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.follow_statusBtn).getVisibility());
        shows(list, 0, 2, R.drawable.un_follow, true);
        shows(list, 0, 0, R.drawable.followed, false);

        // An empty keyword is refused with a toast and leaves the two previous rows in place.
        search(screen, "", 2);
        waitForToast("请输入姓名或手机号");
        search(screen, name + "无", 0);
        waitForToast("没有找到用户");
    }

    @Test
    public void addFriendFindsAUserByPhoneAndFollowsBack() throws Exception {
        String[] me = person("加"), other = person("友");
        follow(other, me);
        friendsTab(me);
        click(main.findViewById(R.id.addfriend));
        Activity screen = open(AddFriendActivity.class, main);
        assertEquals("添加好友", text(screen, R.id.tvTitle));
        // other already follows me, so the hit starts at 3, and following back gives 1.
        ListView list = search(screen, other[0], 1);
        shows(list, 0, 3, R.drawable.un_follow, true);
        shows(list, 0, 1, R.drawable.follow_each_other, false);
    }

    /** a's friend b borrowed 100 from a, 50 from c, lent c 30: b's page, from a's friends tab. */
    private PersonalActivity friendsPage(String[] a, String[] b) throws Exception {
        String[] c = person("丙");
        follow(a, b);
        follow(b, a);
        // c follows b. The three lends give b two IOUs as borrower, 100 and 50, and one as lender,
        // 30.
        follow(c, b);
        lend(b, a, 100);
        lend(b, c, 50);
        lend(c, b, 30);
        ListView tab = friendsTab(a);
        // The header plus b, the only mutual friend.
        waitFor(() -> tab.getCount() == 2);
        click(row(tab, 1).findViewById(R.id.userItem));
        PersonalActivity page = open(PersonalActivity.class, main);
        // 15 rows is the length of a mutual friend's page.
        list(page, 15);
        return page;
    }

    @Test
    public void personPageShowsTheRecordAndBetweenUsOnlyForAMutualFriend() throws Exception {
        String[] a = person("甲"), b = person("乙");
        ListView list = list(friendsPage(a, b), 15);
        // Today's date is replaced so the expected text stays fixed. 180.00 matches 100 + 50 + 30,
        // and the trailing 1 ;100.00 ;100.00 ;0.00 rows hold the single 100-yuan IOU between a and
        // b.
        String record = rows(list, R.id.userTv, R.id.phoneTv, R.id.title).replaceFirst(LocalDate.now().toString(), "today");
        assertEquals("乙 " + b[0] + " ;2 ;today ;良好 ;3 ;180.00 ;0.00 ;2 ; ; ; ;1 ;100.00 ;100.00 ;0.00 ;", record);
        View button = list.findViewById(R.id.follow_statusBtn);
        assertEquals(View.VISIBLE, button.getVisibility());
        hasImage(button, R.drawable.followed_each_other1);
        // Unfollowing drops the page to 10 rows, and the server reports 3. Following again brings
        // back all 15.
        click(button);
        waitFor(() -> list.getCount() == 10);
        hasImage(button, R.drawable.un_followed1);
        assertEquals(3, status(a, b));
        click(button);
        waitFor(() -> list.getCount() == 15);
    }

    @Test
    public void myOwnPageHasNoFollowButtonAndAnUnknownUserIsRefused() throws Exception {
        String[] me = person("我");
        Intent intent = new Intent(app(), PersonalActivity.class);
        // A page opened straight from an intent with my own id has 10 rows and a hidden follow
        // button.
        ListView list = list(start(PersonalActivity.class, intent.putExtra("userId", me[2])), 10);
        assertEquals(View.GONE, list.findViewById(R.id.follow_statusBtn).getVisibility());
        // An id with no account makes the page show a dialog instead.
        start(PersonalActivity.class, intent.putExtra("userId", "999999999"));
        waitForDialog("用户不存在");
    }

    /** Clicks a row of a friend's page; returns the screen it opens. */
    private Activity pageItem(int position, Class<? extends Activity> cls) throws Exception {
        PersonalActivity page = friendsPage(person("甲"), person("乙"));
        ListView list = page.findViewById(R.id.listView);
        // performItemClick goes through the list's item listener; the position doubles as the row
        // id.
        list.performItemClick(row(list, position), position, position);
        return open(cls, page);
    }

    @Test
    public void loanRecordListsThatUsersLoans() throws Exception {
        String day = LocalDate.now() + " ";
        // Row 8 lists b's loans: only the two IOUs b borrowed, 50 then 100, newest first, and not
        // the 30 that b lent.
        assertEquals(day + "50.00 待放款凭证上传 ;" + day + "100.00 待放款凭证上传 ;", rows(list(pageItem(8, LoansByUserActivity.class), 2), R.id.dateTv, R.id.moneyTv, R.id.loadStatus));
    }

    /** The line's values, then the x labels. */
    private static String chart(Activity report, int id) {
        LineChartView chart = report.findViewById(id);
        // Chart data arrives after the server reply, so this waits until the first line has
        // points.
        waitFor(() -> chart.getLineChartData().getLines().get(0).getValues().size() > 0);
        StringBuilder s = new StringBuilder();
        for (PointValue p : chart.getLineChartData().getLines().get(0).getValues()) s.append((int) p.getY()).append(',');
        // Labels come back as a char array that may be padded, hence the trim.
        for (AxisValue v : chart.getLineChartData().getAxisXBottom().getValues()) s.append(new String(v.getLabelAsChars()).trim()).append(';');
        return s.toString();
    }

    @Test
    public void moneyReportDrawsInvestedPerDayAndBorrowedPerMonth() throws Exception {
        Activity report = pageItem(9, MoneyReportActivity.class);
        // b borrowed 100 + 50 = 150 this month. With a single month of data, the chart puts a zero
        // point labelled with the previous month in front.
        assertEquals("0,150," + YearMonth.now().minusMonths(1) + ";" + YearMonth.now() + ";", chart(report, R.id.borrowChart));
        // The pay chart plots by day: b lent 30 today, giving one point.
        assertEquals("30," + LocalDate.now() + ";", chart(report, R.id.payChart));
    }

    @Test
    public void moneyReportAddsNoZeroPointWhenThereAreSeveralMonths() throws Exception {
        String[] me = person("我"), b = person("乙");
        // The server clock runs 62 days behind, so the first pair of IOUs falls in an earlier
        // month. finally restores the clock even if a request throws.
        server.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(-62));
        try {
            lend(b, me, 40);
            lend(me, b, 5);
        } finally {
            server.clock = Clock.systemDefaultZone();
        }
        lend(b, me, 60);
        lend(me, b, 7);
        Activity report = start(MoneyReportActivity.class, new Intent(app(), MoneyReportActivity.class).putExtra("userId", b[2]));
        LocalDate before = LocalDate.now().minusDays(62);
        // With two months of data, 40 then 60, there are two points and no added zero.
        assertEquals("40,60," + YearMonth.from(before) + ";" + YearMonth.now() + ";", chart(report, R.id.borrowChart));
        assertEquals("5,7," + before + ";" + LocalDate.now() + ";", chart(report, R.id.payChart));
    }
}
