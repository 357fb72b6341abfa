/*
 * Robolectric tests of the account flows (automatic login from saved credentials, login,
 * three-step registration and password reset), driven through the real activities against the
 * service that AppTestBase starts. Most tests create their own account with register or newPhone,
 * so numbers don't collide between tests. They type into fields, click, and then wait for the
 * toast, dialog or started activity each step should produce. Effects on the service side are
 * checked by posting to it directly, e.g. that a kept token is accepted or that a new password is
 * in force. Toasts and dialogs are read from Robolectric's latest-shown records, so each check
 * sees only the most recent one.
 */
package com.wx.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.wx.credit.activity.ForgotPwdActivity;
import com.wx.credit.activity.LoginActivity;
import com.wx.credit.activity.MainActivity;
import com.wx.credit.activity.RegistStepOneActivity;
import com.wx.credit.activity.RegistStepThreeActivity;
import com.wx.credit.activity.RegistStepTwoActivity;
import com.wx.credit.activity.WelcomeActivity;
import com.wx.credit.application.CommonApplication;
import com.wx.credit.util.CommonUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {
    /**
     * Class names compared with the target of the next started intent.
     */
    private static final String MAIN = MainActivity.class.getName(), LOGIN = LoginActivity.class.getName();

    @Test
    public void startLogsInWithTheSavedAccountOrFallsBackToLogin() throws Exception {
        // With phoneNumber and an encrypted pwd saved in the "local" preferences, WelcomeActivity
        // logs in on its own and opens the main page.
        SharedPreferences sp = app().getSharedPreferences("local", 0);
        sp.edit().putString("phoneNumber", register("钱一")).putString("pwd", CommonUtil.getInstance().encryption("123456")).commit();
        assertEquals(MAIN, opened(start(WelcomeActivity.class)));
        // resultFlag 0 shows that the token the app kept is accepted by the service.
        assertEquals(0, post(CommonApplication.getInstance().token, "loan/getMyRealname").getInt("resultFlag"));

        // A wrong saved password leads to the login page, with the server's refusal shown.
        sp.edit().putString("pwd", CommonUtil.getInstance().encryption("654321")).commit();
        assertEquals(LOGIN, opened(start(WelcomeActivity.class)));
        assertEquals("账号或密码错误", dialogMessage());
    }

    @Test
    public void logInOpensMainSavesTheAccountAndKeepsTheToken() throws Exception {
        String phone = register("王二");
        LoginActivity login = start(LoginActivity.class);
        logIn(login, phone, "123456");
        assertEquals(MAIN, opened(login));
        SharedPreferences sp = app().getSharedPreferences("local", 0);
        // Both values are joined into one assertion, so a failure shows both; the password is
        // stored encrypted.
        assertEquals(phone + "/" + CommonUtil.getInstance().encryption("123456"), sp.getString("phoneNumber", null) + "/" + sp.getString("pwd", null));
        assertEquals("王二", post(CommonApplication.getInstance().token, "loan/getMyRealname")
                .getJSONObject("resultEntity").getString("realname"));
    }

    @Test
    public void loginChecksItsFieldsAndShowsTheRefusal() throws Exception {
        String phone = register("张三");
        LoginActivity login = start(LoginActivity.class);
        // Ten digits fail the local check, and so does the five-digit password next; neither
        // reaches the server, which the null latest dialog confirms.
        logIn(login, "1380000000", "123456");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        logIn(login, phone, "12345");
        assertEquals("请输入正确的密码", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        logIn(login, phone, "654321");
        waitForDialog("账号或密码错误");
        // A refused login starts no page and keeps no token.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(CommonApplication.getInstance().token);
    }

    @Test
    public void registerInThreeStepsThenLogIn() throws Exception {
        String phone = newPhone();
        LoginActivity login = start(LoginActivity.class);
        // The register button has no id, so it is found by its text.
        click(label(login, "注册"));
        // Robolectric does not launch started pages, so each step is built from the intent the
        // previous step started.
        RegistStepOneActivity one = start(RegistStepOneActivity.class, nextStarted(login));
        type(one, R.id.etAccount, phone);
        click(one.findViewById(R.id.bGetCode));
        waitForToast("验证码已发送");
        // The code button turns into a countdown from 60, and one second of main-looper time moves
        // it to 59.
        assertEquals("60", text(one, R.id.bGetCode));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59", text(one, R.id.bGetCode));
        // The code the server issued for this number with message type 10, as register uses; the
        // reset test reads type 11.
        type(one, R.id.etVercode, server.smsCode(phone, "10"));
        type(one, R.id.etPwd, "246810");
        click(one.findViewById(R.id.next));
        RegistStepTwoActivity two = start(RegistStepTwoActivity.class, nextStarted(one));
        type(two, R.id.etUserName, "李四");
        type(two, R.id.indentityNo, "110101199001011234");
        type(two, R.id.etCardNbr, "6222020000000000");
        click(two.findViewById(R.id.next));
        RegistStepThreeActivity three = start(RegistStepThreeActivity.class, nextStarted(two));
        photosAndSubmit(three);
        // The dialog present right after submit is captured, and the wait below lasts until
        // another one replaces it, so the checks after it see the state after the server answered.
        Dialog first = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != first);
        assertTrue(ShadowDialog.getLatestDialog().isShowing() || three.isFinishing());
        waitForToast("注册成功，请记住您的账号和密码");
        // Success finishes all three step pages but leaves the login page open for the next login.
        assertTrue(one.isFinishing() && two.isFinishing() && three.isFinishing() && !login.isFinishing());
        logIn(login, phone, "246810");
        assertEquals(MAIN, opened(login));
    }

    @Test
    public void registerStepsCheckTheirFieldsAndTheServerRefusesBadCodes() throws Exception {
        // used is an already registered number, and phone is a fresh one.
        String used = register("周五"), phone = newPhone();
        RegistStepOneActivity one = start(RegistStepOneActivity.class);
        View code = one.findViewById(R.id.bGetCode), next = one.findViewById(R.id.next);
        type(one, R.id.etAccount, used);
        // Pressing next before asking for a code is refused locally.
        click(next);
        assertEquals("您还没有获取验证码", ShadowToast.getTextOfLatestToast());
        click(code);
        // Asking for a code for a registered number is refused with a dialog.
        waitForDialog("该手机号已注册");
        type(one, R.id.etAccount, phone);
        click(code);
        waitForToast("验证码已发送");
        // Three digits fail the local code check; 1234 passes it, so the password check is reached
        // next.
        type(one, R.id.etVercode, "123");
        click(next);
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        type(one, R.id.etVercode, "1234");
        type(one, R.id.etPwd, "12345");
        click(next);
        assertEquals("请输入正确的密码", ShadowToast.getTextOfLatestToast());
        type(one, R.id.etPwd, "123456");
        // The number no longer matches the one the code was sent to, so next is refused with a
        // dialog and step two is not started.
        type(one, R.id.etAccount, used);
        click(next);
        assertEquals("下发验证码的手机号和注册手机号不符.", dialogMessage());
        assertNull(shadowOf(one).getNextStartedActivity());
        // After 61 seconds the countdown has ended and the button shows its label again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", text(one, R.id.bGetCode));

        RegistStepTwoActivity two = start(RegistStepTwoActivity.class);
        // In each row, the entries before the last fill the fields in order, and the last entry is
        // the expected toast: an empty name, then a 16-digit id number, then an empty card number
        // after a 15-digit id that passes.
        String[][] steps = {{"", "请输入正确的姓名"}, {"李", "1101011990010112", "请输入正确的身份证号码"},
                {"李", "110101900101123", "", "请输入正确的卡号"}};
        int[] ids = {R.id.etUserName, R.id.indentityNo, R.id.etCardNbr};
        for (String[] s : steps) {
            for (int i = 0; i < s.length - 1; i++) type(two, ids[i], s[i]);
            click(two.findViewById(R.id.next));
            assertEquals(s[s.length - 1], ShadowToast.getTextOfLatestToast());
        }
        // No row passed the checks, so step three was never started.
        assertNull(shadowOf(two).getNextStartedActivity());

        // Chooses a code that differs from the one actually issued for this phone.
        String wrong = server.smsCode(phone, "10").equals("0000") ? "1111" : "0000";
        // Step three is started directly, with the values of the earlier steps as extras and the
        // wrong code.
        RegistStepThreeActivity three = start(RegistStepThreeActivity.class, new Intent(app(), RegistStepThreeActivity.class)
                .putExtra("pAccount", phone).putExtra("pVercode", wrong).putExtra("pPwd", "123456").putExtra("pUserName", "李")
                .putExtra("indentity", "110101900101123").putExtra("cardNbr", "6222"));
        click(three.findViewById(R.id.next));
        // Submitting without photos is refused locally.
        assertEquals("请上传三张身份证照片", ShadowToast.getTextOfLatestToast());
        // Choosing item 0 (the camera) for photo 1 asks for permission; answering with empty
        // arrays, as an interrupted request does, gives the settings hint.
        click(three.findViewById(R.id.photo1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        interruptPermissionRequest(three);
        assertEquals("请在系统设置中开启相机权限", ShadowToast.getTextOfLatestToast());
        photosAndSubmit(three);
        // The server refuses the wrong code, and the submit button is enabled again for another
        // try.
        waitForDialog("验证码错误");
        assertTrue(three.findViewById(R.id.next).isEnabled());
        // With photo 1's file removed, the next submit is refused by the server, and the button is
        // again re-enabled.
        new File(three.getFilesDir(), "id0.jpg").delete();
        click(three.findViewById(R.id.next));
        waitForDialog("请选择要上传的文件");
        assertTrue(three.findViewById(R.id.next).isEnabled());
        assertEquals(1, post(null, "user/login", "phoneNumber", phone, "loginPasswd", "x").getInt("resultFlag"));
    }

    @Test
    public void forgotPasswordSetsANewOne() throws Exception {
        String phone = register("赵六");
        LoginActivity login = start(LoginActivity.class);
        click(label(login, "忘记密码"));
        // Built with a controller rather than start, so the page can be paused, stopped and
        // destroyed later in this test.
        ActivityController<ForgotPwdActivity> page = Robolectric.buildActivity(ForgotPwdActivity.class, nextStarted(login)).setup();
        ForgotPwdActivity forgot = page.get();
        type(forgot, R.id.etPhoneNumber, newPhone());
        click(forgot.findViewById(R.id.bGetCode));
        // A number that has never been registered is refused for a reset.
        waitForDialog("该手机号未注册");
        type(forgot, R.id.etPhoneNumber, phone);
        click(forgot.findViewById(R.id.bGetCode));
        waitForToast("验证码已发送");
        assertEquals("60", text(forgot, R.id.bGetCode));
        type(forgot, R.id.etVercode, server.smsCode(phone, "11"));
        type(forgot, R.id.etPwd, "654321");
        click(label(forgot, "确定"));
        waitForToast("找回密码成功，请记住您的账号和密码");
        assertTrue(forgot.isFinishing());
        // The countdown text at the moment the page finished; after destroy, two more seconds of
        // looper time must leave it unchanged, so the countdown stops with the page.
        String left = text(forgot, R.id.bGetCode);
        page.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(left, text(forgot, R.id.bGetCode));
        // The old password no longer works, and the new one does.
        logIn(login, phone, "123456");
        waitForDialog("账号或密码错误");
        logIn(login, phone, "654321");
        assertEquals(MAIN, opened(login));
    }

    private static String newPhone() {
        // An 11-digit number made of 139 plus the low eight digits of nanoTime, e.g. a nanoTime
        // ending in 12345678 gives 13912345678.
        return String.valueOf(13900000000L + System.nanoTime() % 100000000L);
    }

    private static String opened(Activity activity) {
        // Waits for the next started intent and returns the name of its target class.
        return nextStarted(activity).getComponent().getClassName();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void logIn(LoginActivity login, String phone, String pwd) {
        type(login, R.id.etPhoneNumber, phone);
        type(login, R.id.etPwd, pwd);
        // The login button is found by its text once both fields are filled.
        click(label(login, "登录"));
    }

    /** Photo 2 from the camera (written where the app asked), photos 1 and 3 picked from the album; then submit. */
    private static void photosAndSubmit(RegistStepThreeActivity three) throws Exception {
        // Granting camera and storage read, with storage mounted, lets both the camera path and
        // the album path go ahead without prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // MediaScanner is registered under the media store authority, so the app's call there is
        // answered by it and records the path the app passed.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        int[] ids = {R.id.photo1, R.id.photo2, R.id.photo3};
        for (int i = 0; i < 3; i++) {
            click(three.findViewById(ids[i]));
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i == 1 ? 0 : 1);
            Intent asked = nextStarted(three);
            // A camera result carries no data, so that photo is written to the path the app gave
            // the media scanner; an album pick returns a file URI to files/id0.jpg or
            // files/id2.jpg.
            File photo = i == 1 ? new File(MediaScanner.path) : new File(three.getFilesDir(), "id" + i + ".jpg");
            Files.write(photo.toPath(), ("photo " + i).getBytes());
            // Delivers the result to the request the app started, as if the other app had answered
            // OK.
            shadowOf(three).receiveResult(asked, Activity.RESULT_OK, i == 1 ? null : new Intent().setData(Uri.fromFile(photo)));
        }
        // identitytv2 is hidden once the three photos are in.
        assertEquals(View.GONE, three.findViewById(R.id.identitytv2).getVisibility());
        click(three.findViewById(R.id.next));
    }

    /** The system's media scanner, as handing a file address to the camera calls it: the file's content address. */
    public static class MediaScanner extends ContentProvider {
        /**
         * The arg of the last call, which photosAndSubmit uses as the file for the camera photo.
         */
        static String path;
        /**
         * Any method name gets the same fixed media content URI under EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            path = arg;
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return b;
        }
        /**
         * Nothing to set up; the remaining operations return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
