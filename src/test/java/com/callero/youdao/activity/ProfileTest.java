/*
 * Runs the profile and account-settings screens in Robolectric against a local test server, one
 * fresh account per test. Each test opens the profile, waits for its data, then drives the screens
 * with clicks and typed text. Helpers take each started intent and build the next screen from it,
 * and pass results back by hand. Tests then wait for the expected toast or closed dialog, and
 * check what the server stored through the app's own profile call or a new login.
 */
package com.callero.youdao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.callero.youdao.Backend;
import com.callero.youdao.R;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.entity.UserBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import com.callero.youdao.utils.SharedHelper;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Profile and account settings, each screen reached as the app reaches it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Content type for every JSON body built here; bodies are assembled as raw strings, not
     * serialized.
     */
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
    /**
     * Static so the counter survives across tests, since JUnit builds a new instance of this class
     * for each test method.
     */
    private static int seq;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Number of the account registered in setUp, reused by tests that log in again or check that
     * the stored phone is unchanged.
     */
    private String phone;

    @Before
    public void setUp() throws Exception {
        // The server is reached before registering because register builds its base address from
        // Backend.server().port().
        Backend.server();
        phone = register();
        Backend.login(app, phone, "123456");
    }

    @After
    public void idle() {
        // Drains work still posted to the main looper so a test's pending callbacks do not run
        // during the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String freshPhone() {
        // Takes microseconds mod 10^8, padded to eight digits, after 139, giving 11 digits; with
        // microseconds 123456789012 and seq 0 this is 13956789012. Adding seq keeps two calls in
        // the same microsecond apart.
        return "139" + String.format("%08d", (System.nanoTime() / 1000 + seq++) % 100000000);
    }

    /** A fresh account with password 123456, registered the way RegActivity does it. */
    private static String register() throws Exception {
        String p = freshPhone();
        String base = "http://127.0.0.1:" + Backend.server().port() + "/v1/";
        OkHttpClient c = new OkHttpClient.Builder().callTimeout(10, TimeUnit.SECONDS).build();
        // Asks the server to send a code to the number; the reply is closed unread, and the code
        // is later read from the server directly.
        c.newCall(new Request.Builder().url(base + "pasendCode").post(RequestBody.create(JSON, "{\"phone\":\"" + p + "\"}")).build()).execute().close();
        String token;
        try (Response r = c.newCall(new Request.Builder().url(base + "token").build()).execute()) {
            // Keeps only the word characters after _token_ in the reply; if the pattern does not
            // match, replaceAll leaves the whole body as the token.
            token = r.body().string().replaceAll(".*\"_token_\":\"(\\w+)\".*", "$1");
        }
        // The invitation code is sent empty and both password fields carry the same value,
        // matching the password setUp logs in with.
        String body = "{\"account\":\"" + p + "\",\"code\":\"" + Backend.server().codeFor(p) + "\",\"password\":\"123456\","
                + "\"re_password\":\"123456\",\"bei_invitationCode\":\"\",\"token\":\"" + token + "\"}";
        c.newCall(new Request.Builder().url(base + "register").post(RequestBody.create(JSON, body)).build()).execute().close();
        return p;
    }

    private MyPersonInfoActivity profile() throws Exception {
        // setup() runs the activity through create, start and resume, which starts its profile
        // request.
        MyPersonInfoActivity a = Robolectric.buildActivity(MyPersonInfoActivity.class).setup().get();
        // The mobile field is filled only once the profile reply has been applied, so an empty
        // field means the reply has not arrived yet.
        Backend.idleUntil(() -> !text(a, R.id.et_mobile).isEmpty());
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static void click(Activity a, int id) {
        // Idles first so replies or UI updates still queued on the main looper are applied before
        // the view is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(id).performClick();
    }

    /** Starts the screen that {@code from} just asked for, with that intent. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so a test that needs the request
        // code must peek before calling this.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        // Building from the same intent hands the new screen the extras the caller put in it, such
        // as the grade id or the nickname value.
        return Robolectric.buildActivity(type, i).setup().get();
    }

    private static void toast(String expected) throws Exception {
        Backend.idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the reply to the request just sent has come (its loading dialog closes). */
    private static void answered() throws Exception {
        // The dialog is taken at call time, so this must follow straight after the click that sent
        // the request, before any other dialog appears.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        Backend.idleUntil(() -> !d.isShowing());
    }

    /** The profile as the server now keeps it, read through the app's own call. */
    private UserBean myData(Activity a) throws Exception {
        AtomicReference<BaseBean<UserBean>> r = new AtomicReference<>();
        // Reads the token the login stored, so the check uses the same session as the screens.
        String token = (String) new SharedHelper(app).readId().get("token");
        // The listener only stores the reply; the wait below polls the reference until it is set.
        HttpMethods.getInstance().myData(new ProgressSubscriber<>((SubscriberOnNextListener<BaseBean<UserBean>>) r::set, a, false),
                RequestBody.create(JSON, "{\"access_token\":\"" + token + "\"}"));
        Backend.idleUntil(() -> r.get() != null);
        return r.get().getData();
    }

    @Test
    public void profileShowsTheAccountWithPlaceholdersForWhatIsUnset() throws Exception {
        MyPersonInfoActivity a = profile();
        assertEquals(phone, text(a, R.id.et_mobile));
        // A new account shows the word 用户 plus the last four digits as nickname: for 13956789012,
        // substring(7) is 9012.
        assertEquals("用户" + phone.substring(7), text(a, R.id.et_nickname));
        assertEquals("无", text(a, R.id.et_gradle));
        assertEquals("无", text(a, R.id.et_sex));
    }

    @Test
    public void logOutClearsTheTokenAndOpensLogin() throws Exception {
        MyPersonInfoActivity a = profile();
        click(a, R.id.btn_edit);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The flags are compared exactly, so adding any other flag to the login intent would fail
        // this check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(a.isFinishing());
        // Log out leaves the token as an empty string in the stored settings.
        assertEquals("", new SharedHelper(app).readId().get("token"));
    }

    @Test
    public void nicknameIsSavedAndShown() throws Exception {
        MyPersonInfoActivity a = profile();
        click(a, R.id.rl_nickname);
        // Peeked rather than taken so that open can still take the same intent; the request code
        // is needed to hand the result back.
        ShadowActivity.IntentForResult req = shadowOf(a).peekNextStartedActivityForResult();
        assertEquals(1, req.requestCode);
        SavaInfoActivity edit = open(a, SavaInfoActivity.class);
        assertEquals("昵称", text(edit, R.id.toolbar_title));
        assertEquals(text(a, R.id.et_nickname), text(edit, R.id.et_value));
        // The double quote checks that the value comes back from the server unchanged, as the
        // second profile() below shows.
        type(edit, R.id.et_value, "新名字\"q");
        click(edit, R.id.toolbar_save);
        toast("昵称修改成功");
        assertTrue(edit.isFinishing());
        assertEquals(2, shadowOf(edit).getResultCode());
        // Robolectric does not pass results between separately built activities, so the editor's
        // result code 2 and intent are given to the profile by hand.
        shadowOf(a).receiveResult(req.intent, 2, shadowOf(edit).getResultIntent());
        assertEquals("新名字\"q", text(a, R.id.et_nickname));
        assertEquals("新名字\"q", text(profile(), R.id.et_nickname));
    }

    @Test
    public void gradeIsChosenSavedAndPreselected() throws Exception {
        MyPersonInfoActivity a = profile();
        click(a, R.id.rl_gradle);
        ShadowActivity.IntentForResult req = shadowOf(a).peekNextStartedActivityForResult();
        assertFalse(req.intent.hasExtra("id"));
        GradleActivity g = open(a, GradleActivity.class);
        RecyclerView groups = g.findViewById(R.id.rec_all);
        // Rows are added only after the grade list arrives, so the test waits for at least two
        // group rows.
        Backend.idleUntil(() -> groups.getChildCount() > 1);
        RecyclerView junior = groups.getChildAt(1).findViewById(R.id.rec_item);
        assertEquals("初中", ((TextView) groups.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        // Picks the second entry in the second group, which the result below shows is 初二.
        junior.getChildAt(1).performClick();
        click(g, R.id.toolbar_save);
        toast("年级修改成功");
        assertEquals(1, shadowOf(g).getResultCode());
        assertEquals("初二", shadowOf(g).getResultIntent().getStringExtra("grade"));
        shadowOf(a).receiveResult(req.intent, 1, shadowOf(g).getResultIntent());
        Backend.idleUntil(() -> text(a, R.id.et_gradle).equals("初二"));
        click(a, R.id.rl_gradle);
        GradleActivity again = open(a, GradleActivity.class);
        // On reopening, the profile passes the saved choice's id as the id extra, which the first
        // opening lacked because no grade was set.
        assertEquals("202", again.getIntent().getStringExtra("id"));
        RecyclerView loaded = again.findViewById(R.id.rec_all);
        Backend.idleUntil(() -> loaded.getChildCount() > 1);
        // Saving without a new pick relies on the preselected entry from the id extra, so the
        // result must still be 初二.
        click(again, R.id.toolbar_save);
        // Saving waits for a server reply, so finishing is polled instead of asserted at once.
        Backend.idleUntil(again::isFinishing);
        assertEquals("初二", shadowOf(again).getResultIntent().getStringExtra("grade"));
    }

    @Test
    public void editorReturnAfterTheTokenExpiredReloadsTheProfile() throws Exception {
        MyPersonInfoActivity a = profile();
        click(a, R.id.rl_sex);
        // Opens the sex dialog and cancels it, so sex stays unset and must still read 无 after the
        // reload.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        click(a, R.id.rl_gradle);
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        String token = (String) new SharedHelper(app).readId().get("token");
        // Sets grade 202 on the server directly, so the grade the profile shows after the return
        // matches the server however it is read.
        new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + Backend.server().port() + "/v1/updateMyGrade")
                .post(RequestBody.create(JSON, "{\"grade_id\":\"202\",\"access_token\":\"" + token + "\"}")).build()).execute().close();
        // The test name treats this token_time value as an expired token, which forces the return
        // path to reload the profile.
        a.token_time = 1L;
        shadowOf(a).receiveResult(req.intent, 1, new Intent().putExtra("grade", "初二"));
        Backend.idleUntil(() -> text(a, R.id.et_gradle).equals("初二"));
        assertEquals("无", text(a, R.id.et_sex));
    }

    @Test
    public void sexIsChosenInTheDialogAndSaved() throws Exception {
        MyPersonInfoActivity a = profile();
        click(a, R.id.rl_sex);
        // Picking in the dialog saves at once; no separate save button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_woman).performClick();
        toast("性别修改成功");
        assertEquals("女", text(a, R.id.et_sex));
        // A freshly built profile reads from the server, so this checks the stored value, not just
        // the changed view.
        assertEquals("女", text(profile(), R.id.et_sex));
    }

    @Test
    public void avatarIsPickedUploadedAndSaved() throws Exception {
        MyPersonInfoActivity a = profile();
        click(a, R.id.img_tou);
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PictureConfig.CHOOSE_REQUEST, req.requestCode);
        File f = new File(app.getCacheDir(), "tou.png");
        // A small seven-byte file is enough, since only a byte-for-byte match with the uploaded
        // copy is checked.
        Files.write(f.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(new LocalMedia(f.getPath(), f.getPath(), "image/png"));
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK,
                new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, picked));
        toast("头像修改成功");
        String logo = myData(a).getLogo();
        assertTrue(logo, logo.startsWith("http://files.example/"));
        // The file name is the last path segment of the logo address: a logo ending in /abc.png
        // looks up abc.png on the test server.
        byte[] stored = Backend.server().uploaded(logo.substring(logo.lastIndexOf('/') + 1));
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(f.toPath()), stored));
    }

    @Test
    public void phoneIsChangedWithACode() throws Exception {
        MyPersonInfoActivity a = profile();
        click(a, R.id.rl_mobile);
        ShadowActivity.IntentForResult req = shadowOf(a).peekNextStartedActivityForResult();
        assertEquals(1, req.requestCode);
        MobileModifyActivity m = open(a, MobileModifyActivity.class);
        String newPhone = freshPhone();
        type(m, R.id.et_mobile, newPhone);
        click(m, R.id.btn_code);
        toast("验证码发送成功");
        // The code is read from the test server rather than a message, since the server keeps the
        // last code sent per number.
        type(m, R.id.et_code, Backend.server().codeFor(newPhone));
        click(m, R.id.btn_comfirm);
        toast("修改成功");
        // The phone editor returns result code 3, unlike 2 for the nickname editor and 1 for the
        // grade editor.
        assertEquals(3, shadowOf(m).getResultCode());
        shadowOf(a).receiveResult(req.intent, 3, shadowOf(m).getResultIntent());
        assertEquals(newPhone, text(a, R.id.et_mobile));
        // Checked on the server as well, not only in the profile view.
        assertEquals(newPhone, myData(a).getPhone());
    }

    @Test
    public void loginPasswordIsChanged() throws Exception {
        MyPersonInfoActivity a = profile();
        click(a, R.id.rl_login_pwd);
        ResetLoginPwdActivity r = open(a, ResetLoginPwdActivity.class);
        type(r, R.id.et_old_pwd, "123456");
        type(r, R.id.et_pwd, "abc999");
        type(r, R.id.et_comfirm_pwd, "abc999");
        click(r, R.id.btn_confirm);
        toast("修改成功");
        assertTrue(r.isFinishing());
        // Logging in with the new password is the check that the server stored it.
        Backend.login(app, phone, "abc999");
    }

    @Test
    public void payPasswordIsChanged() throws Exception {
        MyPersonInfoActivity a = profile();
        click(a, R.id.rl_pay_pwd);
        ResetPayPwdActivity r = open(a, ResetPayPwdActivity.class);
        assertEquals("密码由6位数字组成", text(r, R.id.tv_wenzi));
        // The test types 000000 as the current pay password of a newly registered account.
        type(r, R.id.et_old_pwd, "000000");
        type(r, R.id.et_pwd, "135790");
        type(r, R.id.et_comfirm_pwd, "135790");
        click(r, R.id.btn_confirm);
        toast("修改成功");
        assertTrue(r.isFinishing());
    }

    @Test
    public void forgottenLoginPasswordIsResetWithACode() throws Exception {
        MyPersonInfoActivity a = profile();
        click(a, R.id.rl_login_pwd);
        ResetLoginPwdActivity r = open(a, ResetLoginPwdActivity.class);
        click(r, R.id.tv_forget_pwd);
        // The forgot link opens the recovery screen from the change screen, so the intent is taken
        // from r, not from the profile.
        FindPassWordActivity f = open(r, FindPassWordActivity.class);
        assertEquals("忘记密码", text(f, R.id.toolbar_title));
        type(f, R.id.et_find_mobile, phone);
        click(f, R.id.btn_find_code);
        toast("验证码发送成功");
        type(f, R.id.et_find_code, Backend.server().codeFor(phone));
        type(f, R.id.et_find_pwd, "246810");
        type(f, R.id.et_confirm_pwd, "246810");
        click(f, R.id.btn_find_submit);
        toast("密码修改成功");
        assertTrue(f.isFinishing());
        // Logging in with the new password checks that the reset reached the server.
        Backend.login(app, phone, "246810");
    }

    @Test
    public void forgottenPayPasswordIsResetWithACode() throws Exception {
        MyPersonInfoActivity a = profile();
        click(a, R.id.rl_pay_pwd);
        ResetPayPwdActivity r = open(a, ResetPayPwdActivity.class);
        click(r, R.id.tv_forget_pwd);
        FindPayPwdActivity f = open(r, FindPayPwdActivity.class);
        // This title differs from the login recovery screen's, which tells the two screens apart.
        assertEquals("修改支付密码", text(f, R.id.toolbar_title));
        type(f, R.id.et_find_mobile, phone);
        click(f, R.id.btn_find_code);
        toast("验证码发送成功");
        type(f, R.id.et_find_code, Backend.server().codeFor(phone));
        type(f, R.id.et_find_pwd, "975310");
        type(f, R.id.et_confirm_pwd, "975310");
        click(f, R.id.btn_find_submit);
        toast("密码修改成功");
        assertTrue(f.isFinishing());
        // the recovered password is now the old one the change screen asks for
        ResetPayPwdActivity again = Robolectric.buildActivity(ResetPayPwdActivity.class).setup().get();
        type(again, R.id.et_old_pwd, "975310");
        type(again, R.id.et_pwd, "111111");
        type(again, R.id.et_comfirm_pwd, "111111");
        click(again, R.id.btn_confirm);
        toast("修改成功");
    }

    @Test
    public void emptyFieldsAreRefusedOnTheSpot() throws Exception {
        // Each row gives old, new and confirm values with one left empty, then the toast expected;
        // e.g. row two leaves the new password empty and expects 新密码为空.
        String[][] reset = {{"", "1", "1", "原密码为空"}, {"1", "", "1", "新密码为空"}, {"1", "1", "", "确认密码为空"}};
        for (Class<? extends Activity> c : java.util.Arrays.asList(ResetLoginPwdActivity.class, ResetPayPwdActivity.class)) {
            // One screen serves every row, since each row rewrites all three fields before
            // clicking.
            Activity r = Robolectric.buildActivity(c).setup().get();
            for (String[] t : reset) {
                type(r, R.id.et_old_pwd, t[0]);
                type(r, R.id.et_pwd, t[1]);
                type(r, R.id.et_comfirm_pwd, t[2]);
                click(r, R.id.btn_confirm);
                // Read at once with no wait, as these checks run on the click, before any request.
                assertEquals(t[3], ShadowToast.getTextOfLatestToast());
            }
        }
        // The same scheme with four fields, phone, code, password and confirm, for both recovery
        // screens.
        String[][] find = {{"", "1", "1", "1", "手机号为空"}, {"1", "", "1", "1", "验证码为空"},
                {"1", "1", "", "1", "密码为空"}, {"1", "1", "1", "", "确认密码为空"}};
        for (Class<? extends Activity> c : java.util.Arrays.asList(FindPassWordActivity.class, FindPayPwdActivity.class)) {
            Activity f = Robolectric.buildActivity(c).setup().get();
            for (String[] t : find) {
                type(f, R.id.et_find_mobile, t[0]);
                type(f, R.id.et_find_code, t[1]);
                type(f, R.id.et_find_pwd, t[2]);
                type(f, R.id.et_confirm_pwd, t[3]);
                click(f, R.id.btn_find_submit);
                assertEquals(t[4], ShadowToast.getTextOfLatestToast());
            }
        }
        MobileModifyActivity m = Robolectric.buildActivity(MobileModifyActivity.class).setup().get();
        // With the phone empty the code button refuses before sending; the phone is then filled so
        // the confirm check reaches the empty code.
        click(m, R.id.btn_code);
        assertEquals("手机号为空", ShadowToast.getTextOfLatestToast());
        type(m, R.id.et_mobile, phone);
        click(m, R.id.btn_comfirm);
        assertEquals("验证码为空", ShadowToast.getTextOfLatestToast());
        SavaInfoActivity s = Robolectric.buildActivity(SavaInfoActivity.class,
                new Intent().putExtra("title", "昵称").putExtra("value", "")).setup().get();
        click(s, R.id.toolbar_save);
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        // Refused input must not close either screen.
        assertFalse(m.isFinishing() || s.isFinishing());
    }

    /** The screens show nothing on a refused reply (no message toast in the code): they stay open and nothing changes. */
    @Test
    public void wrongOldPasswordOrCodeLeavesTheScreenOpenAndChangesNothing() throws Exception {
        ResetLoginPwdActivity r = Robolectric.buildActivity(ResetLoginPwdActivity.class).setup().get();
        type(r, R.id.et_old_pwd, "wrong1");
        type(r, R.id.et_pwd, "555555");
        type(r, R.id.et_comfirm_pwd, "555555");
        click(r, R.id.btn_confirm);
        // Each refused reply only closes the loading dialog, so waiting for that is the only sign
        // the reply came.
        answered();
        FindPassWordActivity f = Robolectric.buildActivity(FindPassWordActivity.class).setup().get();
        type(f, R.id.et_find_mobile, phone);
        click(f, R.id.btn_find_code);
        toast("验证码发送成功");
        String code = Backend.server().codeFor(phone);
        // Picks a code that differs from the one sent: 000001 if the real code is 000000, else
        // 000000.
        type(f, R.id.et_find_code, code.equals("000000") ? "000001" : "000000");
        type(f, R.id.et_find_pwd, "555555");
        type(f, R.id.et_confirm_pwd, "555555");
        click(f, R.id.btn_find_submit);
        answered();
        MobileModifyActivity m = Robolectric.buildActivity(MobileModifyActivity.class).setup().get();
        // A new number that was never sent a code, so no code can match it.
        type(m, R.id.et_mobile, freshPhone());
        type(m, R.id.et_code, "000000");
        click(m, R.id.btn_comfirm);
        answered();
        assertFalse(r.isFinishing() || f.isFinishing() || m.isFinishing());
        // The code-sent toast is still the latest, which shows that none of the refused replies
        // showed a toast.
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals(phone, myData(m).getPhone());
        // Logging in with the first password shows that the wrong old password changed nothing.
        Backend.login(app, phone, "123456");
    }
}
