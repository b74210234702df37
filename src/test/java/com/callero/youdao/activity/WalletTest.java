/*
 * Drives the wallet screens under Robolectric against the server that Backend provides, and setUp
 * logs the demo account in before each test. Screens are built with open and read with text and
 * row. Clicks go through click, which idles the main looper so their effects land before the next
 * assert. Results that arrive later are awaited through Backend.idleUntil rather than asserted at
 * once. Tests that need an account with no Alipay binding create one with register, which talks to
 * the server directly through call instead of through the app.
 */
package com.callero.youdao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import com.callero.youdao.Backend;
import com.callero.youdao.R;
import com.callero.youdao.utils.SharedHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;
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

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.server();
        Backend.loginDemo(app);
    }

    @After
    public void idle() {
        // Runs whatever the test left posted on the main looper, so queued callbacks run while
        // this test's activities still exist.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Class<T> c) {
        return open(c, new Intent());
    }

    private static <T extends Activity> T open(Class<T> c, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible before
        // the test gets it.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling right after the click runs what the click posted, which is why formChecks can
        // read the latest toast without waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void toast(String expected) throws InterruptedException {
        // Waits until the newest toast has exactly this text; an earlier toast with the same text
        // no longer counts once a later toast has replaced it.
        Backend.idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String row(RecyclerView rv, int pos, int id) throws InterruptedException {
        // Waits for the adapter to hold this position first, since the list fills after the screen
        // opens.
        Backend.idleUntil(() -> rv.getAdapter().getItemCount() > pos);
        // Robolectric does no layout pass by itself, so without this exact 1080 by 4000 measure
        // and layout no view holders are bound and findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return ((TextView) rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id)).getText().toString();
    }

    private BigDecimal balance() throws InterruptedException {
        MyWalletActivity w = open(MyWalletActivity.class);
        // The price label is filled only once the balance arrives, and parsing it before then
        // would fail.
        Backend.idleUntil(() -> !text(w, R.id.tv_price).isEmpty());
        return new BigDecimal(text(w, R.id.tv_price));
    }

    @Test
    public void walletShowsBalanceAndLinks() throws Exception {
        MyWalletActivity w = open(MyWalletActivity.class);
        // The balance must be digits, a dot and exactly two decimals, such as 12.30.
        Backend.idleUntil(() -> text(w, R.id.tv_price).matches("\\d+\\.\\d\\d"));
        ShadowActivity s = shadowOf(w);
        // getNextStartedActivity removes the intent it returns, so each check below sees only the
        // activity that its own click started.
        click(w, R.id.rl_details);
        assertEquals(PayDetailsActivity.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
        click(w, R.id.rl_cash);
        assertEquals(CashActivity.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
        click(w, R.id.btn_recharge);
        assertEquals(RechargeActivity.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyListsRecordsAndEndsPaging() throws Exception {
        PayDetailsActivity d = open(PayDetailsActivity.class);
        RecyclerView rv = d.findViewById(R.id.rl_coll);
        // A history amount has an explicit sign and two decimals, for example -0.50 or +100.00.
        assertTrue(row(rv, 0, R.id.tv_price).matches("[+-]\\d+\\.\\d\\d"));
        assertFalse(row(rv, 0, R.id.tv_title).isEmpty());
        ((SmartRefreshLayout) d.findViewById(R.id.srl)).autoLoadmore();
        // Loading more must end in the no-more-data toast, so the demo account's whole history
        // fits on the first page.
        toast("没有更多数据了");
    }

    @Test
    public void rechargeByAlipayOrWeChatEndsUnpaid() throws Exception {
        // Read first so the end of the test can show that neither payment attempt changed the
        // balance.
        BigDecimal before = balance();
        RechargeActivity r = open(RechargeActivity.class);
        ((RadioButton) r.findViewById(R.id.rb_1)).setChecked(true);
        // With rb_1 checked, the recharge screen passes the amount on as the string extra price,
        // "100".
        click(r, R.id.btn_cash);
        Intent next = shadowOf(r).getNextStartedActivity();
        assertEquals("100", next.getStringExtra("price"));

        // The same intent opens ChoicePayActivity twice, once for each payment method, so each
        // attempt starts from an untouched screen.
        ChoicePayActivity ali = open(ChoicePayActivity.class, next);
        assertEquals("100", text(ali, R.id.tv_price));
        ((RadioButton) ali.findViewById(R.id.rb_ali)).setChecked(true);
        click(ali, R.id.btn_recharge);
        // The Alipay attempt ends in the payment-failed toast and leaves the screen open.
        toast("支付失败");
        assertFalse(ali.isFinishing());

        ChoicePayActivity wx = open(ChoicePayActivity.class, next);
        ((RadioButton) wx.findViewById(R.id.rb_weixin)).setChecked(true);
        click(wx, R.id.btn_recharge);
        // After the latest dialog closes, the toast count is still 1 (the Alipay toast), so the
        // WeChat attempt added no toast of its own.
        Backend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(wx.isFinishing());
        assertNull(shadowOf(wx).getNextStartedActivity());
        // BigDecimal equals also compares scale; both values are parsed from the same two-decimal
        // label, so an unchanged balance compares equal.
        assertEquals(before, balance());
    }

    @Test
    public void withdrawalLowersBalanceAndShowsInHistory() throws Exception {
        BigDecimal before = balance();
        CashActivity c = open(CashActivity.class);
        ((EditText) c.findViewById(R.id.et_price)).setText(before.add(BigDecimal.ONE).toPlainString());
        // One more than the whole balance (12.34 becomes 13.34) must be refused: after settling,
        // the screen is still open.
        click(c, R.id.btn_cash);
        Backend.settle();
        assertFalse(c.isFinishing());

        ((EditText) c.findViewById(R.id.et_price)).setText("0.50");
        // 0.50 is accepted: the submitted toast appears and the screen finishes.
        click(c, R.id.btn_cash);
        toast("提现申请已提交");
        assertTrue(c.isFinishing());
        // With a starting balance of 12.34, the label must now read 11.84; the subtraction keeps
        // two decimals, so equals matches the parsed label.
        assertEquals(before.subtract(new BigDecimal("0.50")), balance());
        RecyclerView rv = open(PayDetailsActivity.class).findViewById(R.id.rl_coll);
        // The withdrawal is the newest record, at position 0, with the withdrawal title and a
        // negative amount.
        assertEquals("提现", row(rv, 0, R.id.tv_title));
        assertEquals("-0.50", row(rv, 0, R.id.tv_price));
    }

    @Test
    public void bindAlipayFromCashScreen() throws Exception {
        // A fresh account has no Alipay binding, so the cash screen shows its tap-to-bind label.
        String phone = register();
        CashActivity c = open(CashActivity.class);
        Backend.idleUntil(() -> text(c, R.id.tv_ali).equals("点击绑定支付宝"));
        click(c, R.id.rl_forum);
        // The bind row starts its screen for a result under request code 1.
        ShadowActivity.IntentForResult started = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);

        BindAliPayActivity b = open(BindAliPayActivity.class, started.intent);
        ((EditText) b.findViewById(R.id.et_account_num)).setText(phone);
        ((EditText) b.findViewById(R.id.et_name)).setText("张三");
        click(b, R.id.btn_bind);
        toast("绑定成功");
        assertTrue(b.isFinishing());
        // Binding finishes the screen with result code 1.
        assertEquals(1, shadowOf(b).getResultCode());
        // Activities built separately do not pass results to each other, so the test hands the
        // bind screen's result to the cash screen, whose label must then turn to the bound one.
        shadowOf(c).receiveResult(started.intent, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
        Backend.idleUntil(() -> text(c, R.id.tv_ali).equals("支付宝"));
    }

    @Test
    public void cashWithAnExpiredTokenLoadsTheBindingNotAWithdrawal() throws Exception {
        String phone = register();
        // Replaces the session of the new login with the token "expired" and a token time of 1,
        // keeping the phone.
        new SharedHelper(app).saveToken("expired", phone, 1L);
        CashActivity c = open(CashActivity.class);
        Backend.idleUntil(() -> text(c, R.id.tv_ali).equals("点击绑定支付宝"));
        // Settling lets any later request finish; the screen stays open, and an accepted
        // withdrawal would have finished it.
        Backend.settle();
        assertFalse(c.isFinishing());
    }

    @Test
    public void coinsWithAnExpiredTokenListPageOneOnce() throws Exception {
        // Reads the demo login's token so that page one's records can be counted straight from the
        // server, outside the app.
        String token = (String) new SharedHelper(app).readId().get("token");
        int rows = call("v1/virtualList", "{\"access_token\":\"" + token + "\",\"start\":\"1\"}").getJSONArray("data").length();
        new SharedHelper(app).saveToken("expired", Backend.DEMO_PHONE, 1L);
        MyCurrencyActivity m = open(MyCurrencyActivity.class);
        RecyclerView rv = m.findViewById(R.id.rec_detail);
        // Waits for at least that many rows, settles, and then requires exactly that many, so page
        // one is listed once and not appended a second time.
        Backend.idleUntil(() -> rv.getAdapter().getItemCount() >= rows);
        Backend.settle();
        assertEquals(rows, rv.getAdapter().getItemCount());
    }

    @Test
    public void coinsShowBalanceRecordsAndBackCloses() throws Exception {
        MyCurrencyActivity m = open(MyCurrencyActivity.class);
        // The coin balance is a whole number with no decimals.
        Backend.idleUntil(() -> text(m, R.id.tv_price).matches("\\d+"));
        RecyclerView rv = m.findViewById(R.id.rec_detail);
        // The newest record's remaining balance matches the balance in the header.
        assertEquals(text(m, R.id.tv_price), row(rv, 0, R.id.tv_yu_price));
        // Record amounts are signed whole numbers, such as +10 or -5.
        assertTrue(row(rv, 0, R.id.tv_price).matches("[+-]\\d+"));
        assertFalse(row(rv, 0, R.id.tv_title).isEmpty());
        click(m, R.id.iv_back);
        assertTrue(m.isFinishing());
    }

    @Test
    public void formChecks() throws Exception {
        // Each submit on an empty form must be refused with its prompt toast; click has already
        // idled the looper, so the toast is there.
        click(open(RechargeActivity.class), R.id.btn_cash);
        assertEquals("请选择或输入金额", ShadowToast.getTextOfLatestToast());
        // A price is supplied, so only the payment method is missing.
        click(open(ChoicePayActivity.class, new Intent().putExtra("price", "100")), R.id.btn_recharge);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        click(open(CashActivity.class), R.id.btn_cash);
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        BindAliPayActivity b = open(BindAliPayActivity.class);
        click(b, R.id.btn_bind);
        assertEquals("请输入支付宝账号", ShadowToast.getTextOfLatestToast());
        ((EditText) b.findViewById(R.id.et_account_num)).setText("a@example.com");
        // Once an account is filled in, the prompt moves on to the missing real name.
        click(b, R.id.btn_bind);
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
    }

    /** Registers a fresh account through the stand-in and logs it in. */
    private String register() throws Exception {
        // "139" plus the low eight digits of nanoTime, zero-padded: a remainder of 4521 gives
        // 13900004521, which is 11 digits in all.
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        // Asks for a verification code for the phone; codeFor reads it back from the server object
        // for the registration body.
        call("v1/pasendCode", "{\"phone\":\"" + phone + "\"}");
        String token = call("v1/token", null).getJSONObject("data").getString("_token_");
        call("v1/register", new JSONObject().put("account", phone).put("code", Backend.server().codeFor(phone))
                .put("password", "123456").put("re_password", "123456").put("token", token).toString());
        // Logs the new account in so the screens opened afterwards use it.
        Backend.login(app, phone, "123456");
        return phone;
    }

    private static JSONObject call(String path, String json) throws Exception {
        Request.Builder b = new Request.Builder().url("http://127.0.0.1:" + Backend.server().port() + "/" + path);
        // With a body the request becomes a JSON POST; with null it stays OkHttp's default GET.
        if (json != null) {
            b.post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json));
        }
        // try-with-resources closes the response, and callTimeout bounds the whole call to 10
        // seconds; a body that is not a JSON object makes the JSONObject constructor throw.
        try (Response r = new OkHttpClient.Builder().callTimeout(10, TimeUnit.SECONDS).build().newCall(b.build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }
}
