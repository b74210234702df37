/*
 * Drives the mall screens under Robolectric with the demo account logged in: product search, cart
 * quantity, delete and check-out, and the payment tabs of the order confirmation. Each test builds
 * its activity, waits through Backend.idleUntil until the list adapter has rows, then clicks views
 * and reads the next started intent or the latest toast. Several tests save the current token with
 * an expiry of 1 so that the screen must renew it before it starts the web page. Those tests also
 * check afterwards that the list count has not changed. The @After hook drains the main looper so
 * that posted callbacks run before teardown.
 */
package com.callero.youdao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.callero.youdao.Backend;
import com.callero.youdao.R;
import com.callero.youdao.utils.SharedHelper;
import com.callero.youdao.view.adderView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Mall search, the cart and the native order confirmation. */
@RunWith(RobolectricTestRunner.class)
public class ShopCartTest {
    /**
     * Robolectric's application context, used by every test for intents and SharedHelper.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The server call comes first, then the demo login that stores a token in SharedHelper for
        // the screens to read.
        Backend.server();
        Backend.loginDemo(app);
    }

    @After
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(RecyclerView list, int i) {
        // Measures with 0/0 specs and lays the list out in a 1000 by 8000 box so that the
        // RecyclerView binds and attaches its children. Only rows that fit in that height exist as
        // children; a larger index gets null from getChildAt.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 8000);
        return list.getChildAt(i);
    }

    static String text(View row, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView, and
        // NullPointerException if the row lacks that id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ShopCartActivity cart() throws Exception {
        // setup() takes the cart through create, start and resume. The wait means that callers can
        // read row 0 as soon as this returns.
        ShopCartActivity activity = Robolectric.buildActivity(ShopCartActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rl_coll);
        Backend.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        return activity;
    }

    @Test
    public void searchListsMatchingGoodsAndOpensTheDetail() throws Exception {
        // The name extra is the search term, and every bound row's name must contain it.
        Intent intent = new Intent(app, SearchShopActivity.class).putExtra("name", "数学");
        SearchShopActivity activity = Robolectric.buildActivity(SearchShopActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rec_all);
        Backend.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            assertTrue(text(row(list, i), R.id.tv_name).contains("数学"));
        }
        // With a fresh token, a row tap starts ShopWebActivity at once. Its URL embeds the goods
        // id that is also sent as the shop_id extra, so both extras must agree.
        row(list, 0).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").contains("v1/goodsDetail?goods_id=" + web.getStringExtra("shop_id") + "&access_token="));
    }

    @Test
    public void searchAfterTheTokenExpiredOpensTheTappedGoodsWithoutReloading() throws Exception {
        SharedHelper prefs = new SharedHelper(app);
        // Keeps the token string but stores an expiry time of 1 ms past the epoch, which is long
        // past, so the next request that needs the token must renew it first.
        prefs.saveToken((String) prefs.readId().get("token"), Backend.DEMO_PHONE, 1L);
        Intent intent = new Intent(app, SearchShopActivity.class).putExtra("name", "数学");
        SearchShopActivity activity = Robolectric.buildActivity(SearchShopActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rec_all);
        Backend.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        int found = list.getAdapter().getItemCount();
        row(list, 0).performClick();
        // Nothing starts synchronously: the tap waits on token renewal, and the intent only
        // appears after the looper has run.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Backend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertTrue(web.getStringExtra("url").startsWith("https://"));
        assertTrue(web.getStringExtra("url").contains("v1/goodsDetail?goods_id=" + web.getStringExtra("shop_id") + "&access_token="));
        Backend.settle();
        // After everything settles, the row count must still equal the count before the tap, so
        // renewal must neither reload nor append to the search results.
        assertEquals(found, list.getAdapter().getItemCount());
    }

    @Test
    public void loadMoreSearchResultsFinishesTheFooter() throws Exception {
        SearchShopActivity activity = Robolectric.buildActivity(SearchShopActivity.class).setup().get();
        // Uses the helper in VideoTest that calls the layout's load-more listener directly.
        assertTrue(VideoTest.loadMoreFinishes(activity.findViewById(R.id.srl)));
    }

    @Test
    public void quantityStepperChangesTheTotal() throws Exception {
        ShopCartActivity activity = cart();
        RecyclerView list = activity.findViewById(R.id.rl_coll);
        View line = row(list, 0);
        // The price text starts with one currency character, which substring(1) drops before
        // parsing. The expected total uses float multiplication, e.g. price 12.5 and count 2 give
        // 合计：25.0元, so the screen must format the same float value.
        float price = Float.parseFloat(text(line, R.id.tv_price).substring(1));
        adderView adder = line.findViewById(R.id.av_add);
        int count = adder.getValue();
        // Only a checked line counts toward the total and toward the number shown on the pay
        // button.
        line.findViewById(R.id.cb_choice).performClick();
        assertEquals("合计：" + price * count + "元", text(activity, R.id.tv_price_all));
        assertEquals("去结算 (1)", text(activity, R.id.tv_pay));
        // As this test uses the adderView, child 0 is minus, child 1 is the value text and child 2
        // is plus.
        adder.getChildAt(2).performClick();
        assertEquals(String.valueOf(count + 1), ((TextView) adder.getChildAt(1)).getText().toString());
        assertEquals("合计：" + price * (count + 1) + "元", text(activity, R.id.tv_price_all));
        // Pressing minus count+2 times goes past zero. For example, count 3 means five presses,
        // and the value must still stop at 1 with the total back to one unit price.
        for (int i = 0; i < count + 2; i++) {
            adder.getChildAt(0).performClick();
        }
        assertEquals(1, adder.getValue());
        assertEquals("合计：" + price + "元", text(activity, R.id.tv_price_all));
    }

    @Test
    public void deleteRemovesTheCheckedLine() throws Exception {
        ShopCartActivity activity = cart();
        RecyclerView list = activity.findViewById(R.id.rl_coll);
        int before = list.getAdapter().getItemCount();
        // Records the title of the first line so the test can prove that this line, and not some
        // other one, is the one removed.
        String gone = text(row(list, 0), R.id.tv_title);
        row(list, 0).findViewById(R.id.cb_choice).performClick();
        activity.findViewById(R.id.tv_delete).performClick();
        // Waits for the success toast and for exactly one fewer line together, so neither
        // condition alone passes the wait.
        Backend.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())
                && list.getAdapter().getItemCount() == before - 1);
        // The removed title must not appear in any remaining row, which relies on titles being
        // distinct in the demo cart.
        for (int i = 0; i < before - 1; i++) {
            assertFalse(gone.equals(text(row(list, i), R.id.tv_title)));
        }
    }

    /** The line was removed elsewhere (another device, the web page) while the cart was open. */
    @Test
    public void deleteOfALineGoneElsewhereIsNotShownAsDone() throws Exception {
        ShopCartActivity activity = cart();
        RecyclerView list = activity.findViewById(R.id.rl_coll);
        // Calls the cart list endpoint directly to get the first line's id, then deletes that line
        // on the server, so the open screen still shows a line that no longer exists.
        String id = AddressTest.call("v1/ShoppingTrolleyList", "{\"access_token\":\"" + AddressTest.token() + "\",\"start\":\"1\"}")
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        AddressTest.call("v1/delShoppingTrolley", "{\"access_token\":\"" + AddressTest.token() + "\",\"shopping_id\":\"" + id + "\"}");
        row(list, 0).findViewById(R.id.cb_choice).performClick();
        // Cleared so that any toast seen after this point comes from the delete below.
        ShadowToast.reset();
        activity.findViewById(R.id.tv_delete).performClick();
        // The loading dialog opened by the delete click; its dismissal marks the request as
        // finished.
        Dialog loading = ShadowDialog.getLatestDialog();
        Backend.idleUntil(() -> !loading.isShowing());
        // No toast at all: the screen shows neither the success message nor any other text for
        // this delete.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkOutOpensTheOrderPageForTheCheckedLines() throws Exception {
        ShopCartActivity activity = cart();
        ((android.widget.CheckBox) activity.findViewById(R.id.rb_all)).setChecked(true);
        // With every line checked through rb_all, the pay click starts the order page
        // synchronously.
        activity.findViewById(R.id.tv_pay).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        String ids = web.getStringExtra("shop_id");
        // shop_id is a comma-joined list with one id per cart line, e.g. three lines give "a,b,c",
        // which splits to length 3.
        assertEquals(((RecyclerView) activity.findViewById(R.id.rl_coll)).getAdapter().getItemCount(), ids.split(",").length);
        // The URL must be exactly the order endpoint with the stored token and the same id list,
        // in that order.
        assertEquals("https://shop.example/v1/queOrderUrl?access_token=" + new SharedHelper(app).readId().get("token")
                + "&shop_tro=" + ids, web.getStringExtra("url"));
    }

    /** The cart comes back to the front after its token expired; check-out renews it, then opens. */
    @Test
    public void checkOutWithAnExpiredTokenOpensTheOrderPageOnceRenewed() throws Exception {
        ActivityController<ShopCartActivity> controller = Robolectric.buildActivity(ShopCartActivity.class).setup();
        ShopCartActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.rl_coll);
        Backend.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        int lines = list.getAdapter().getItemCount();
        // Pause and stop, then restart and resume, bring the cart back to the front, and the token
        // expires while the screen is stopped.
        controller.pause().stop();
        SharedHelper prefs = new SharedHelper(app);
        prefs.saveToken((String) prefs.readId().get("token"), Backend.DEMO_PHONE, 1L);
        controller.restart().resume();
        ((android.widget.CheckBox) activity.findViewById(R.id.rb_all)).setChecked(true);
        activity.findViewById(R.id.tv_pay).performClick();
        // The check-out waits on renewal, so no intent exists immediately after the click.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Backend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent web = shadowOf(activity).getNextStartedActivity();
        // The token is read again at this point, so the URL must carry the renewed token rather
        // than the expired one.
        assertEquals("https://shop.example/v1/queOrderUrl?access_token=" + prefs.readId().get("token")
                + "&shop_tro=" + web.getStringExtra("shop_id"), web.getStringExtra("url"));
        Backend.settle();
        assertEquals(lines, list.getAdapter().getItemCount());
    }

    @Test
    public void nothingCheckedIsRefused() throws Exception {
        ShopCartActivity activity = cart();
        activity.findViewById(R.id.tv_delete).performClick();
        // Delete with nothing checked is refused with this toast and sends nothing.
        assertEquals("请选择商品！", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Runs the work posted by the first click before the pay click is tried.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_pay).performClick();
        assertEquals("请选择商品！", ShadowToast.getTextOfLatestToast());
        // The refused check-out must not start any page.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void confirmOrderSwitchesPaymentTabsAndPicksAnAddress() {
        ConfirmOrderActivity activity = Robolectric.buildActivity(ConfirmOrderActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Tab 1 shows ll_youdao and hides ll_cash; tab 0 reverses this.
        tabs.getTabAt(1).select();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_youdao).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_cash).getVisibility());
        tabs.getTabAt(0).select();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_cash).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_youdao).getVisibility());
        activity.findViewById(R.id.ll_choice_addr).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddrActivity.class.getName(), pick.getComponent().getClassName());
        // The address screen is started with type "1".
        assertEquals("1", pick.getStringExtra("type"));
    }
}
