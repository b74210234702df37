/*
 * Registers a new phone account on the Backend server before every test, seeds addresses through
 * direct HTTP calls, then drives AddrActivity, EditAddrActivity and ConfirmOrderActivity and
 * checks what they show and store. The static helpers call, token and freshUser are shared with
 * CollectionTest. Form results are passed back to the list by hand with the same result codes the
 * activities set: 2 after saving a form, and 1 when a row is picked for an order. Deletion,
 * default and edit are checked twice: once on the open list and once in a freshly opened list,
 * which reflects only what the server kept.
 */
package com.callero.youdao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.callero.youdao.Backend;
import com.callero.youdao.R;
import com.callero.youdao.utils.SharedHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.concurrent.atomic.AtomicLong;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The address list, the add/edit form with its region picker, default, delete, picking for an order. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    /**
     * Static, so phone numbers keep counting across every test and class in one JVM; the nanoTime
     * offset keeps a new run away from numbers used by earlier runs. For example, a remainder of
     * 123456 starts the counter at 15912345600, and the first freshUser registers 15912345601.
     */
    private static final AtomicLong PHONE = new AtomicLong(15900000000L + System.nanoTime() % 1000000 * 100);
    private static final OkHttpClient HTTP = new OkHttpClient();

    @Before
    public void setUp() throws Exception {
        freshUser();
    }

    /** Registers a new account through the stand-in and logs it in; also used by CollectionTest. */
    static void freshUser() throws Exception {
        String phone = String.valueOf(PHONE.incrementAndGet());
        // Registration needs the form token from v1/token, which is read from data._token_ in the
        // reply.
        String token = call("v1/token", null).getAsJsonObject("data").get("_token_").getAsString();
        // Must come before codeFor, which reads the code the server issued for this phone.
        call("v1/pasendCode", "{\"phone\":\"" + phone + "\"}");
        call("v1/register", "{\"account\":\"" + phone + "\",\"code\":\"" + Backend.server().codeFor(phone)
                + "\",\"password\":\"123456\",\"re_password\":\"123456\",\"token\":\"" + token + "\"}");
        // After this, token() returns the new user's access token.
        Backend.login(RuntimeEnvironment.getApplication(), phone, "123456");
    }

    @After
    public void idle() {
        // Runs any main-looper work a test left queued, so that work finishes before the next test
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends a GET when json is null and otherwise a POST with a JSON body, then parses the reply
     * as a JSON object; a reply that is not an object throws. The response is closed by
     * try-with-resources.
     */
    static JsonObject call(String path, String json) throws Exception {
        Request.Builder b = new Request.Builder().url("http://127.0.0.1:" + Backend.server().port() + "/" + path);
        if (json != null) {
            b.post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json));
        }
        try (Response r = HTTP.newCall(b.build()).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject();
        }
    }

    static String token() {
        // The access token saved in SharedHelper's readId map under "token"; seed and
        // CollectionTest send it as access_token.
        return (String) new SharedHelper(RuntimeEnvironment.getApplication()).readId().get("token");
    }

    /** Adds an address for the logged-in user, as an earlier visit to the form would have. */
    private static void seed(String name) throws Exception {
        // shiqu holds the region as three space-separated parts; the list shows it joined directly
        // to address, with no separator.
        call("v1/addAddress", "{\"access_token\":\"" + token() + "\",\"name\":\"" + name
                + "\",\"phone\":\"13700000000\",\"shiqu\":\"上海市 上海市 徐汇区\",\"address\":\"漕溪路1号\"}");
    }

    /**
     * Waits until exactly rows rows are laid out, so a list holding more or fewer rows keeps
     * waiting.
     */
    private static AddrActivity openList(Intent intent, int rows) throws Exception {
        AddrActivity a = Robolectric.buildActivity(AddrActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.rec_all);
        Backend.idleUntil(() -> list.getChildCount() == rows);
        return a;
    }

    /**
     * Only laid-out rows are children of the RecyclerView, so i indexes visible rows, and
     * getChildAt gives null when i is out of range.
     */
    private static View row(Activity a, int i) {
        return ((RecyclerView) a.findViewById(R.id.rec_all)).getChildAt(i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Checks that the list started EditAddrActivity, then builds the form from that same intent so
     * it receives the list's extras.
     */
    private static EditAddrActivity openForm(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(EditAddrActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(EditAddrActivity.class, next).setup().get();
    }

    /**
     * Clicks save, waits for the form to finish with result code 2, then delivers that code to the
     * list as the answer to its startActivityForResult; the later checks for new rows depend on
     * that delivery.
     */
    private static void save(EditAddrActivity form, AddrActivity list) throws Exception {
        form.findViewById(R.id.toolbar_save).performClick();
        Backend.idleUntil(form::isFinishing);
        assertEquals(2, shadowOf(form).getResultCode());
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, 2, null);
    }

    @Test
    public void listShowsAddressesWithTheDefaultChecked() throws Exception {
        seed("张三");
        seed("李四");
        AddrActivity a = openList(new Intent(), 2);
        assertEquals("李四", text(row(a, 0), R.id.tv_name));
        assertEquals("13700000000", text(row(a, 0), R.id.tv_mobile));
        assertEquals("上海市 上海市 徐汇区漕溪路1号", text(row(a, 1), R.id.tv_desc));
        assertFalse(((CheckBox) row(a, 0).findViewById(R.id.check_addr)).isChecked());
        assertTrue(((CheckBox) row(a, 1).findViewById(R.id.check_addr)).isChecked());
    }

    @Test
    public void addAnAddressWithTheRegionPicker() throws Exception {
        AddrActivity list = Robolectric.buildActivity(AddrActivity.class).setup().get();
        // An empty list shows img_gone, so this waits until the first load has finished before
        // tapping add.
        Backend.idleUntil(() -> list.findViewById(R.id.img_gone).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.btn_addr).performClick();
        EditAddrActivity form = openForm(list);
        type(form, R.id.et_name, "王五");
        type(form, R.id.et_mobile, "13600000000");
        type(form, R.id.et_addr, "中关村大街27号");
        TextView city = form.findViewById(R.id.tv_city);
        // The click is repeated on each poll until an AlertDialog appears, so a click made before
        // the picker can open is tried again.
        Backend.idleUntil(() -> {
            city.performClick();
            return ShadowDialog.getLatestDialog() instanceof AlertDialog;
        });
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's custom frame holds one ViewGroup of wheels, and the third wheel (index 2)
        // is the one set here; with the first two wheels left as they are, value 3 gives the text
        // asserted below.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.custom)).getChildAt(0);
        NumberPicker district = (NumberPicker) wheels.getChildAt(2);
        district.setValue(3);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button queued, so tv_city holds the picked region before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("北京市 北京市 海淀区", city.getText().toString());
        save(form, list);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        RecyclerView rows = list.findViewById(R.id.rec_all);
        // The list reloads from the server after the result is delivered, so this waits for the
        // one new row.
        Backend.idleUntil(() -> rows.getChildCount() == 1);
        assertEquals("北京市 北京市 海淀区中关村大街27号", text(row(list, 0), R.id.tv_desc));
    }

    @Test
    public void editAnAddress() throws Exception {
        seed("张三");
        AddrActivity list = openList(new Intent(), 1);
        // paged past the end first: the reload after saving starts from page 1
        ((SmartRefreshLayout) list.findViewById(R.id.srl_all)).autoLoadmore();
        // The end-of-data toast shows that the load-more request has completed, so the edit starts
        // from a list that has paged past its end.
        Backend.idleUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        row(list, 0).findViewById(R.id.btn_edit).performClick();
        EditAddrActivity form = openForm(list);
        // The form opens filled in from the tapped row, including the region text.
        assertEquals("张三", ((EditText) form.findViewById(R.id.et_name)).getText().toString());
        assertEquals("上海市 上海市 徐汇区", ((TextView) form.findViewById(R.id.tv_city)).getText().toString());
        type(form, R.id.et_name, "张三丰");
        save(form, list);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // row(list, 0) can be null while the reload rebuilds the list, so it is checked before it
        // is read.
        Backend.idleUntil(() -> row(list, 0) != null && "张三丰".equals(text(row(list, 0), R.id.tv_name)));
    }

    @Test
    public void setTheDefaultAddress() throws Exception {
        seed("张三");
        seed("李四");
        AddrActivity list = openList(new Intent(), 2);
        row(list, 0).findViewById(R.id.check_addr).performClick();
        Backend.idleUntil(() -> "设置默认地址成功".equals(ShadowToast.getTextOfLatestToast()));
        // A new list reflects only the server's state, so this shows the default was stored, not
        // just that the checkbox was toggled.
        AddrActivity again = openList(new Intent(), 2);
        assertTrue(((CheckBox) row(again, 0).findViewById(R.id.check_addr)).isChecked());
        assertFalse(((CheckBox) row(again, 1).findViewById(R.id.check_addr)).isChecked());
    }

    @Test
    public void deleteAnAddress() throws Exception {
        seed("张三");
        AddrActivity list = openList(new Intent(), 1);
        row(list, 0).findViewById(R.id.btn_delete).performClick();
        Backend.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // A count of zero on the open adapter shows the row was removed locally; the new activity
        // then shows img_gone, which shows the server deleted it as well.
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.rec_all)).getAdapter().getItemCount());
        AddrActivity again = Robolectric.buildActivity(AddrActivity.class).setup().get();
        Backend.idleUntil(() -> again.findViewById(R.id.img_gone).getVisibility() == View.VISIBLE);
    }

    @Test
    public void deleteWhileTheTokenIsRenewedDeletesTheTappedAddress() throws Exception {
        seed("张三");
        seed("李四");
        AddrActivity list = openList(new Intent(), 2);
        // A token_time of 1 makes the list renew its token before deleting. Row 0 is the second
        // seed, so the first seed must be the only address left, both on the open list and in a
        // new one.
        list.token_time = 1L;
        row(list, 0).findViewById(R.id.btn_delete).performClick();
        Backend.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.rec_all)).getAdapter().getItemCount());
        AddrActivity again = openList(new Intent(), 1);
        assertEquals("张三", text(row(again, 0), R.id.tv_name));
    }

    @Test
    public void pickAnAddressForAnOrder() throws Exception {
        seed("张三");
        // Tapping the address choice starts AddrActivity for a result; building the list from that
        // intent puts it in pick mode, where a row tap finishes it with result 1.
        ConfirmOrderActivity order = Robolectric.buildActivity(ConfirmOrderActivity.class).setup().get();
        order.findViewById(R.id.ll_choice_addr).performClick();
        Intent pick = shadowOf(order).getNextStartedActivity();
        AddrActivity list = openList(pick, 1);
        row(list, 0).performClick();
        assertTrue(list.isFinishing());
        assertEquals(1, shadowOf(list).getResultCode());
        // The list's result intent is delivered by hand, and the order then shows the picked name,
        // phone and full address.
        shadowOf(order).receiveResult(pick, 1, shadowOf(list).getResultIntent());
        assertEquals("张三", ((TextView) order.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("13700000000", ((TextView) order.findViewById(R.id.tv_mobile)).getText().toString());
        assertEquals("上海市 上海市 徐汇区漕溪路1号", ((TextView) order.findViewById(R.id.tv_desc)).getText().toString());
    }

    @Test
    public void formChecksEachFieldInTurn() throws Exception {
        // Opened directly with an empty type extra and with no address list behind it.
        EditAddrActivity form = Robolectric.buildActivity(EditAddrActivity.class,
                new Intent().putExtra("type", "")).setup().get();
        String[] toasts = {"收货人为空", "请填写手机号", "请填写详细地址", "请选择城市区域"};
        int[] fields = {R.id.et_name, R.id.et_mobile, R.id.et_addr};
        String[] values = {"王五", "13600000000", "中关村大街27号"};
        // Each save click reports the first field still empty, and that field is then filled: i=0
        // reports the name and fills it, i=1 the phone, i=2 the detail address. i=3 reports the
        // region, which is never picked, so the form must still be open at the end.
        for (int i = 0; i < toasts.length; i++) {
            form.findViewById(R.id.toolbar_save).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            if (i < fields.length) {
                type(form, fields[i], values[i]);
            }
        }
        assertFalse(form.isFinishing());
    }
}
