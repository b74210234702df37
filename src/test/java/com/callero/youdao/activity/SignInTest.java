/*
 * Tests registration, login from the guest prompt and grade choice under Robolectric, and provides
 * public static helpers for typing, clicking, reading toasts and resolving started activities.
 * click idles the main looper after each tap, so toasts and intents posted by the tap are visible
 * at once. Each flow first checks the screen's local validation toasts in order, then completes
 * and checks the started activity or the values saved in SharedHelper.
 */
package com.callero.youdao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.callero.youdao.Backend;
import com.callero.youdao.MainActivity;
import com.callero.youdao.R;
import com.callero.youdao.utils.SharedHelper;
import java.util.Map;
import java.util.Random;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, log in (from the guest prompt), grade choice, and their checks. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Only the grade tests log in, and they do so themselves; registration and login start as
        // a guest.
        Backend.server();
    }

    @After
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        // performClick is followed by idling, so everything the click posted has run before the
        // caller makes its assertions.
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String toast() {
        // Returns null if no toast has been shown since Robolectric last reset its toast record.
        return ShadowToast.getTextOfLatestToast();
    }

    public static Class<?> next(Activity a) {
        // getNextStartedActivity consumes the intent, so a second call returns the one after it,
        // or null.
        Intent intent = shadowOf(a).getNextStartedActivity();
        return intent == null ? null : intentClass(intent);
    }

    public static Class<?> intentClass(Intent intent) {
        try {
            // Maps the component name back to a Class so that tests can compare classes. An
            // unknown name fails the test as an AssertionError.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static TextView withText(View v, String text) {
        // Depth-first search for the first TextView whose text equals the given text exactly. The
        // loop condition's instanceof check stops recursion at leaves, and the method returns null
        // if nothing matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String freshPhone() {
        // Builds an 11-digit number: "13" followed by a value from 100000000 to 999999999. For
        // example, nextInt 234 gives 13100000234. The random part makes a collision with an
        // existing account unlikely across runs.
        return "13" + (100000000 + new Random().nextInt(900000000));
    }

    /** Sends a code for the typed phone and types it in. */
    static void sendCode(RegActivity reg, String phone) throws Exception {
        type(reg, R.id.et_reg_mobile, phone);
        click(reg, R.id.btn_reg_code);
        // Waiting for the success toast means the backend holds a code for this phone before
        // codeFor reads it.
        Backend.idleUntil(() -> "验证码发送成功".equals(toast()));
        type(reg, R.id.et_reg_code, Backend.server().codeFor(phone));
    }

    @Test
    public void registerMakesAnAccountThatLogsIn() throws Exception {
        String phone = freshPhone();
        RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        sendCode(reg, phone);
        // After a send, the button shows a countdown such as "(59) 秒后可发送" instead of its label.
        assertTrue(((TextView) reg.findViewById(R.id.btn_reg_code)).getText().toString().matches("\\(\\d+\\) 秒后可发送"));
        type(reg, R.id.et_reg_pwd, "abc123");
        type(reg, R.id.et_reg_confirm, "abc123");
        click(reg, R.id.btn_agree_reg);
        // The screen finishes on success, and the login that follows shows that the account exists
        // with this password.
        Backend.idleUntil(reg::isFinishing);
        assertEquals("注册成功", toast());
        Backend.login(app, phone, "abc123");
        assertEquals(phone, new SharedHelper(app).readId().get("phone"));
    }

    @Test
    public void registerChecks() throws Exception {
        RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        // Checks come in a fixed order: phone, then code, then password. Each click fills one more
        // field to reach the next message.
        click(reg, R.id.btn_reg_code);
        assertEquals("手机号为空", toast());
        type(reg, R.id.et_reg_mobile, freshPhone());
        click(reg, R.id.btn_agree_reg);
        assertEquals("验证码为空", toast());
        type(reg, R.id.et_reg_code, "1234");
        click(reg, R.id.btn_agree_reg);
        assertEquals("密码", toast());
        // a confirmation that differs is refused on the spot: nothing is sent, the screen stays
        sendCode(reg, freshPhone());
        type(reg, R.id.et_reg_pwd, "abc123");
        type(reg, R.id.et_reg_confirm, "abc124");
        // Keeps the latest dialog from before the click. A request would open a new loading
        // dialog, so the identity check below shows that nothing was sent.
        Dialog before = ShadowDialog.getLatestDialog();
        click(reg, R.id.btn_agree_reg);
        assertEquals("两次密码不一致", toast());
        Backend.settle();
        assertTrue(ShadowDialog.getLatestDialog() == before);
        assertFalse(reg.isFinishing());
    }

    @Test
    public void guestPromptLeadsToLoginThenGradeChoice() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the profile tab. The wait on the avatar drawable lets its load finish before the
        // guest-only tap.
        click(main, R.id.rb_me);
        ImageView avatar = main.findViewById(R.id.iv_tou);
        Backend.idleUntil(() -> avatar.getDrawable() != null);
        click(main, R.id.ll_wallet);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("您还没有登录，是否去登录？", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // button1 is the dialog's positive button, which accepts the prompt.
        prompt.findViewById(android.R.id.button1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class, intentClass(intent));

        // The login screen is built from the intent that the prompt started, the way the app
        // launches it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        click(login, R.id.tv_reg);
        assertEquals(RegActivity.class, next(login));
        click(login, R.id.tv_forget_pwd);
        // The forget-password link starts a screen that receives its title as an extra.
        assertEquals("忘记密码", shadowOf(login).getNextStartedActivity().getStringExtra("title"));
        type(login, R.id.et_login_mobile, Backend.DEMO_PHONE);
        type(login, R.id.et_login_pwd, Backend.DEMO_PASSWORD);
        click(login, R.id.btn_login);
        // A successful login finishes the screen and goes on to grade choice.
        Backend.idleUntil(login::isFinishing);
        assertEquals(ChoiceGradleActivity.class, next(login));
        Map<String, Object> saved = new SharedHelper(app).readId();
        assertEquals(Backend.DEMO_PHONE, saved.get("phone"));
        assertFalse(((String) saved.get("token")).isEmpty());
        // tokenTime holds an expiry in epoch milliseconds, so a fresh login must store a time in
        // the future.
        assertTrue((long) saved.get("tokenTime") > System.currentTimeMillis());
    }

    @Test
    public void loginChecks() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_login);
        assertEquals("手机号为空", toast());
        type(login, R.id.et_login_mobile, Backend.DEMO_PHONE);
        click(login, R.id.btn_login);
        assertEquals("密码为空", toast());
        type(login, R.id.et_login_pwd, "wrong");
        click(login, R.id.btn_login);
        Backend.idleUntil(() -> "账号或密码错误".equals(toast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void pickGradeThenHome() throws Exception {
        Backend.loginDemo(app);
        ChoiceGradleActivity choice = Robolectric.buildActivity(ChoiceGradleActivity.class).setup().get();
        View root = choice.findViewById(R.id.rec_all);
        // Waits until the grade list has bound the item shown as 初二.
        Backend.idleUntil(() -> withText(root, "初二") != null);
        ((View) withText(root, "初二").getParent()).performClick();
        // The listener sits on the TextView's parent, so the test clicks the parent to select the
        // grade.
        click(choice, R.id.btn_next);
        Backend.idleUntil(choice::isFinishing);
        assertEquals("年级选择成功", toast());
        assertEquals(MainActivity.class, next(choice));
    }

    @Test
    public void gradeChecks() throws Exception {
        Backend.loginDemo(app);
        ChoiceGradleActivity choice = Robolectric.buildActivity(ChoiceGradleActivity.class).setup().get();
        Backend.idleUntil(() -> withText(choice.findViewById(R.id.rec_all), "初二") != null);
        // a group heading is no grade
        ((View) withText(choice.findViewById(R.id.rec_all), "小学").getParent()).performClick();
        click(choice, R.id.btn_next);
        // A group heading selects no grade, so the next step is refused and the screen stays open.
        assertEquals("请选择年级", toast());
        assertFalse(choice.isFinishing());
        // skipping goes on without a grade
        click(choice, R.id.tv_jump);
        // Skipping starts MainActivity without a grade having been chosen.
        assertEquals(MainActivity.class, next(choice));
    }
}
