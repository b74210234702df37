/*
 * Robolectric tests of the order screen. It holds two OrderTabsFragment sides, one for course
 * orders and one for goods orders; btn_shop switches to the goods side. Each side has a TabLayout
 * of state tabs whose child fragments show an rl_coll list. tab selects a state on the visible
 * side and returns its loaded list, and shown finds that list's fragment so tests can overwrite
 * its private token fields. act, refused and review each drive one action against the backend.
 * Every test works on the backend's shared demo orders, so an action in one test changes what
 * later tests see.
 */
package com.callero.youdao.activity;

import static com.callero.youdao.activity.ShopCartTest.row;
import static com.callero.youdao.activity.ShopCartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import com.callero.youdao.Backend;
import com.callero.youdao.R;
import com.callero.youdao.fragment.AlreadyDoneTeamFragment;
import com.callero.youdao.fragment.AlreadyPayTeamFragment;
import com.callero.youdao.fragment.OrderTabsFragment;
import com.callero.youdao.fragment.ShopFragment;
import com.callero.youdao.fragment.ShopAlreadyDoneFragment;
import com.callero.youdao.fragment.ShopUnEvaFragment;
import com.callero.youdao.fragment.ShopUnPayFragment;
import com.callero.youdao.fragment.ShopUnSendFragment;
import com.callero.youdao.fragment.ShopUnTakeFragment;
import com.callero.youdao.fragment.UnEvaluateTeamFragment;
import com.callero.youdao.fragment.UnPayFragment;
import com.callero.youdao.utils.SharedHelper;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Goods and course orders by state, their actions, and reviews. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt in setUp for each test after the demo login, so its lists load with a valid token.
     */
    private MyOrderActivity orders;

    @Before
    public void setUp() throws Exception {
        Backend.server();
        Backend.loginDemo(app);
        orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
    }

    @After
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows tab {@code index} of the open side and waits for its list to load. */
    private RecyclerView tab(Class<? extends Fragment> type, int index) throws Exception {
        // Drains pending work first, so a side switched by a preceding click is already shown or
        // hidden.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment host : orders.getSupportFragmentManager().getFragments()) {
            // Both sides stay attached to the fragment manager, so only the side that is not
            // hidden is used.
            if (host instanceof OrderTabsFragment && !host.isHidden()) {
                ((TabLayout) host.getView().findViewById(R.id.tab_layout)).getTabAt(index).select();
                // Selecting a tab can add its fragment, so the looper is drained before the child
                // fragments are searched.
                shadowOf(Looper.getMainLooper()).idle();
                for (Fragment f : host.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(f)) {
                        return loaded(f.getView().findViewById(R.id.rl_coll));
                    }
                }
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** Waits until the list has rows or shows its empty picture. */
    private static RecyclerView loaded(RecyclerView list) throws Exception {
        // img_gone is looked up two parents above the list, in the container of the tab's layout.
        View empty = ((View) list.getParent().getParent()).findViewById(R.id.img_gone);
        // Either rows or the empty picture ends the wait, so an empty tab returns its empty list
        // instead of timing out.
        Backend.idleUntil(() -> list.getAdapter().getItemCount() > 0 || empty.getVisibility() == View.VISIBLE);
        return list;
    }

    /** The list fragment of {@code type} on the open side, once {@link #tab} has shown it. */
    private Fragment shown(Class<? extends Fragment> type) {
        for (Fragment host : orders.getSupportFragmentManager().getFragments()) {
            if (host instanceof OrderTabsFragment && !host.isHidden()) {
                for (Fragment f : host.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(f)) {
                        return f;
                    }
                }
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /**
     * Taps {@code target} after the token its list holds has lapsed (as the clock passing the
     * expiry would while the list is open): nothing opens until the token is renewed, then the
     * page opens with its url and the new token.
     */
    private void tapAfterExpiry(Fragment list, View target, String page) throws Exception {
        // token_time is the list fragment's own copy. Setting it to 1 makes that copy expired
        // while the saved token stays unchanged.
        ReflectionHelpers.setField(list, "token_time", 1L);
        target.performClick();
        // Nothing may open on the tap itself; the page opens only after the token is renewed.
        assertNull(shadowOf(orders).getNextStartedActivity());
        Backend.idleUntil(() -> shadowOf(orders).peekNextStartedActivity() != null);
        String url = shadowOf(orders).getNextStartedActivity().getStringExtra("url");
        // The url must be https and must carry the page path, then access_token equal to
        // AddressTest.token(), then order_id.
        assertTrue(page + ": " + url, url != null && url.startsWith("https://") && url.contains(page + "?access_token=" + AddressTest.token() + "&order_id="));
    }

    /** Shows tab {@code index}, then taps its first order and that order's first goods line after expiry. */
    private RecyclerView tapsAfterExpiry(Class<? extends Fragment> type, int index, String page) throws Exception {
        RecyclerView list = tab(type, index);
        // The order row and the first goods line inside its rec_all list are each tapped.
        // tapAfterExpiry sets token_time back to 1 before each tap, since the previous tap renewed
        // it.
        tapAfterExpiry(shown(type), row(list, 0), page);
        tapAfterExpiry(shown(type), row(row(list, 0).findViewById(R.id.rec_all), 0), page);
        return list;
    }

    /** Runs an action the server refuses and waits for its reply: no success may be shown. */
    private static void refused(Runnable action) throws Exception {
        // Clearing the toasts first means that any toast seen later came from this action.
        ShadowToast.reset();
        action.run();
        // The loading dialog is taken right after the action runs, and its closing marks the
        // server's reply.
        Dialog loading = ShadowDialog.getLatestDialog();
        Backend.idleUntil(() -> !loading.isShowing());
        // A refusal must leave no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Shows tab {@code index} with a session the server no longer knows (as after signing in
     * elsewhere), then deletes its first order and taps each of {@code buttons} on it: all refused.
     */
    private void refusedIn(Class<? extends Fragment> type, int index, int... buttons) throws Exception {
        RecyclerView list = tab(type, index);
        // The fragment's private access_token gets a value the server does not know, while the
        // saved token stays valid.
        ReflectionHelpers.setField(shown(type), "access_token", "ended");
        refused(() -> {
            row(list, 0).performLongClick();
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        });
        for (int button : buttons) {
            refused(() -> row(list, 0).findViewById(button).performClick());
        }
        // After every refusal, the list must still hold its orders.
        assertTrue(list.getAdapter().getItemCount() > 0);
    }

    private static List<String> numbers(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Counts from the adapter, so every order is read, not only the rows laid out on screen.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(text(row(list, i), R.id.tv_ordersn));
        }
        return out;
    }

    /** Taps row 0's button {@code button}, waits for {@code toast} and the reload; returns row 0's order number. */
    private static String act(RecyclerView list, int button, String toast) throws Exception {
        // The number is read before the tap, because the reload can remove the row.
        String sn = text(row(list, 0), R.id.tv_ordersn);
        ShadowToast.reset();
        row(list, 0).findViewById(button).performClick();
        Backend.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // Waits for the list to fill again, or to show empty, after the reload that the action
        // triggers.
        loaded(list);
        return sn;
    }

    private static void review(Intent intent, int stars, List<LocalMedia> images) throws Exception {
        // Built from the intent that the order list started, so it carries that order's type and
        // ids.
        EvaActivity eva = Robolectric.buildActivity(EvaActivity.class, intent).setup().get();
        ((RatingBar) eva.findViewById(R.id.rb_ping)).setRating(stars);
        ((EditText) eva.findViewById(R.id.et_option)).setText("内容很实用，推荐");
        if (images != null) {
            row(eva.findViewById(R.id.rec_tu), 0).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(eva).getNextStartedActivityForResult();
            shadowOf(eva).receiveResult(pick.intent, Activity.RESULT_OK,
                    new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, new ArrayList<>(images)));
            // Row 0 of rec_tu is the add cell, and each picked image adds a cell: 2 images give 3
            // items.
            assertEquals(images.size() + 1, ((RecyclerView) eva.findViewById(R.id.rec_tu)).getAdapter().getItemCount());
        }
        eva.findViewById(R.id.tv_release).performClick();
        Backend.idleUntil(eva::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // Result code 1 is the code that the tests later hand back to the order screen.
        assertEquals(1, shadowOf(eva).getResultCode());
    }

    @Test
    public void goodsOrdersAreListedByState() throws Exception {
        orders.findViewById(R.id.btn_shop).performClick();
        // Goods tab 1 must list order G202403080002.
        RecyclerView toShip = tab(ShopUnSendFragment.class, 1);
        assertTrue(numbers(toShip).contains("G202403080002"));
        View first = row(toShip, 0);
        // On the first row of this tab, tv_1 is hidden and tv_2 offers 提醒发货.
        assertEquals(View.GONE, first.findViewById(R.id.tv_1).getVisibility());
        assertEquals("提醒发货", text(first, R.id.tv_2));
        first.performClick();
        String url = shadowOf(orders).getNextStartedActivity().getStringExtra("url");
        // Tapping the row opens orderDetail with the token and order_id 1002.
        assertTrue(url.contains("v1/orderDetail?access_token=") && url.endsWith("&order_id=1002"));
        // The same order must not also appear in goods tab 0.
        assertFalse(numbers(tab(ShopUnPayFragment.class, 0)).contains("G202403080002"));
    }

    /**
     * Reads the demo orders of every state, so JUnit's fixed method order (by name hash) must keep
     * it ahead of the tests that cancel, move or delete them; it changes none itself.
     */
    @Test
    public void orderTapsWithAnExpiredTokenOpenThePageOnceRenewed() throws Exception {
        RecyclerView toPay = tab(UnPayFragment.class, 0);
        // A course order in tab 0 opens payOrder both from its row and from its tv_2 button.
        tapAfterExpiry(shown(UnPayFragment.class), row(toPay, 0), "v1/payOrder");
        tapAfterExpiry(shown(UnPayFragment.class), row(toPay, 0).findViewById(R.id.tv_2), "v1/payOrder");
        orders.findViewById(R.id.btn_shop).performClick();
        RecyclerView goodsToPay = tapsAfterExpiry(ShopUnPayFragment.class, 0, "v1/goodsPayOrder");
        // A goods order in tab 0 also opens goodsPayOrder from its tv_2 button.
        tapAfterExpiry(shown(ShopUnPayFragment.class), row(goodsToPay, 0).findViewById(R.id.tv_2), "v1/goodsPayOrder");
        tapsAfterExpiry(ShopUnSendFragment.class, 1, "v1/orderDetail");
        tapsAfterExpiry(ShopUnTakeFragment.class, 2, "v1/orderDetail");
        tapsAfterExpiry(ShopUnEvaFragment.class, 3, "v1/orderDetail");
        // Goods orders in tab 4 open goodsPayOrder rather than orderDetail.
        tapsAfterExpiry(ShopAlreadyDoneFragment.class, 4, "v1/goodsPayOrder");
    }

    @Test
    public void recreatedOrderScreenShowsOneSide() throws Exception {
        ActivityController<MyOrderActivity> controller = Robolectric.buildActivity(MyOrderActivity.class).setup();
        controller.get().findViewById(R.id.btn_shop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is recreated after the switch to goods; it must restore both sides with only
        // the goods side visible.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> sides = new ArrayList<>();
        List<Fragment> visible = new ArrayList<>();
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderTabsFragment) {
                sides.add(f);
                if (!f.isHidden()) {
                    visible.add(f);
                }
            }
        }
        assertEquals(2, sides.size());
        assertEquals(1, visible.size());
        assertTrue(visible.get(0) instanceof ShopFragment);
    }

    @Test
    public void cancelRemindAndConfirmReceiptChangeTheTabs() throws Exception {
        orders.findViewById(R.id.btn_shop).performClick();
        RecyclerView toPay = tab(ShopUnPayFragment.class, 0);
        // Cancelling through tv_1 removes the order from the to-pay list.
        String cancelled = act(toPay, R.id.tv_1, "取消订单成功");
        assertFalse(numbers(toPay).contains(cancelled));
        RecyclerView toShip = tab(ShopUnSendFragment.class, 1);
        // Reminding through tv_2 keeps the order in its tab.
        String reminded = act(toShip, R.id.tv_2, "提醒发货成功");
        assertTrue(numbers(toShip).contains(reminded));
        RecyclerView toTake = tab(ShopUnTakeFragment.class, 2);
        // Confirming receipt moves the order from tab 2 into tab 3.
        String taken = act(toTake, R.id.tv_2, "确认收货成功");
        assertFalse(numbers(toTake).contains(taken));
        assertTrue(numbers(tab(ShopUnEvaFragment.class, 3)).contains(taken));
    }

    @Test
    public void goodsReviewMovesTheOrderToDone() throws Exception {
        orders.findViewById(R.id.btn_shop).performClick();
        RecyclerView toReview = tab(ShopUnEvaFragment.class, 3);
        String sn = text(row(toReview, 0), R.id.tv_ordersn);
        row(toReview, 0).findViewById(R.id.tv_2).performClick();
        Intent intent = shadowOf(orders).getNextStartedActivity();
        // tv_2 on a goods order in tab 3 opens the review screen with type 2 and a goods_id that
        // is not empty.
        assertEquals(2, intent.getIntExtra("type", 0));
        assertFalse(intent.getStringExtra("goods_id").isEmpty());
        review(intent, 4, null);
        // The two activities are separate, so the review's code 1 is handed back by hand to make
        // the list reload.
        shadowOf(orders).receiveResult(intent, 1, null);
        shadowOf(Looper.getMainLooper()).idle();
        // loaded waits for the reload. The order must have left tab 3 and must now be in tab 4.
        assertFalse(numbers(loaded(toReview)).contains(sn));
        assertTrue(numbers(tab(ShopAlreadyDoneFragment.class, 4)).contains(sn));
    }

    @Test
    public void longPressOnAGoodsLineDeletesItsOrder() throws Exception {
        orders.findViewById(R.id.btn_shop).performClick();
        RecyclerView done = tab(ShopAlreadyDoneFragment.class, 4);
        // The last order is used so that its index equals the new count, e.g. with 3 orders last
        // is 2, and 2 must remain.
        int last = done.getAdapter().getItemCount() - 1;
        String sn = text(row(done, last), R.id.tv_ordersn);
        RecyclerView lines = row(done, last).findViewById(R.id.rec_all);
        // The order row and its last goods line are long-pressed. Neither press may open a page,
        // and the confirm dialog shown last is accepted.
        Backend.longPress(row(done, last));
        Backend.longPress(row(lines, lines.getAdapter().getItemCount() - 1));
        assertNull(shadowOf(orders).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Backend.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(last, loaded(done).getAdapter().getItemCount());
        assertFalse(numbers(done).contains(sn));
    }

    @Test
    public void courseOrdersCancelAndDelete() throws Exception {
        RecyclerView toPay = tab(UnPayFragment.class, 0);
        // A course order in tab 0 offers 马上支付 on tv_2.
        assertEquals("马上支付", text(row(toPay, 0), R.id.tv_2));
        String cancelled = act(toPay, R.id.tv_1, "取消订单成功");
        assertFalse(numbers(toPay).contains(cancelled));
        RecyclerView done = tab(AlreadyDoneTeamFragment.class, 3);
        String sn = text(row(done, 0), R.id.tv_ordersn);
        row(done, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Backend.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(numbers(loaded(done)).contains(sn));
    }

    /** Like the tap test, it needs the demo orders of every state and must run ahead of the tests that change them. */
    @Test
    public void refusedDeletesAndActionsShowNoSuccess() throws Exception {
        // Each tab tries delete; only the tabs that are given a button id also try that action,
        // e.g. cancel on tv_1 in tab 0.
        refusedIn(UnPayFragment.class, 0, R.id.tv_1);
        refusedIn(AlreadyPayTeamFragment.class, 1);
        refusedIn(UnEvaluateTeamFragment.class, 2);
        refusedIn(AlreadyDoneTeamFragment.class, 3);
        orders.findViewById(R.id.btn_shop).performClick();
        refusedIn(ShopUnPayFragment.class, 0, R.id.tv_1);
        refusedIn(ShopUnSendFragment.class, 1, R.id.tv_2);
        refusedIn(ShopUnTakeFragment.class, 2, R.id.tv_2);
        refusedIn(ShopUnEvaFragment.class, 3);
        refusedIn(ShopAlreadyDoneFragment.class, 4);
    }

    @Test
    public void courseTabsUnregisterTheirReceiversWhenClosed() {
        Intent orderType = new Intent("order_type");
        // Counts relative to the receivers already registered for order_type, so receivers left by
        // other tests do not matter.
        int before = shadowOf(app).getReceiversForIntent(orderType).size();
        ActivityController<MyOrderActivity> controller = Robolectric.buildActivity(MyOrderActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // One MyOrderActivity adds four receivers for order_type, and destroying it must remove
        // all four.
        assertEquals(before + 4, shadowOf(app).getReceiversForIntent(orderType).size());
        controller.pause().stop().destroy();
        assertEquals(before, shadowOf(app).getReceiversForIntent(orderType).size());
    }

    @Test
    public void courseReviewWithImagesReturnsAndRefreshes() throws Exception {
        RecyclerView paid = tab(AlreadyPayTeamFragment.class, 1);
        String sn = text(row(paid, 0), R.id.tv_ordersn);
        row(paid, 0).findViewById(R.id.tv_2).performClick();
        Intent intent = shadowOf(orders).getNextStartedActivity();
        // Course reviews are opened with type 1.
        assertEquals(1, intent.getIntExtra("type", 0));
        List<LocalMedia> images = new ArrayList<>();
        for (String name : new String[]{"eva1.png", "eva2.png"}) {
            File f = new File(app.getCacheDir(), name);
            Files.write(f.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            images.add(new LocalMedia(f.getPath(), f.getPath(), "image/png"));
        }
        review(intent, 5, images);
        shadowOf(orders).receiveResult(intent, 1, null);
        shadowOf(Looper.getMainLooper()).idle();
        // After the review's result is handed back, the order must leave tab 1.
        assertFalse(numbers(loaded(paid)).contains(sn));
    }

    /** Release tapped again after a first upload batch ran into an expired token. */
    @Test
    public void reviewRetriedAfterTokenRenewalSendsEachImageOnce() throws Exception {
        SharedHelper prefs = new SharedHelper(app);
        // Keeps the saved token but sets its time to 1, so the first release meets an expired
        // token.
        prefs.saveToken(AddressTest.token(), Backend.DEMO_PHONE, 1L);
        // Built directly with type 1, type_id 9 and id 2003, without going through a list.
        Intent intent = new Intent(app, EvaActivity.class).putExtra("type", 1).putExtra("type_id", "9").putExtra("id", "2003");
        EvaActivity eva = Robolectric.buildActivity(EvaActivity.class, intent).setup().get();
        ((EditText) eva.findViewById(R.id.et_option)).setText("讲得清楚");
        ArrayList<LocalMedia> images = new ArrayList<>();
        for (String name : new String[]{"retry1.png", "retry2.png"}) {
            File f = new File(app.getCacheDir(), name);
            Files.write(f.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            images.add(new LocalMedia(f.getPath(), f.getPath(), "image/png"));
        }
        row(eva.findViewById(R.id.rec_tu), 0).performClick();
        shadowOf(eva).receiveResult(shadowOf(eva).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, images));
        eva.findViewById(R.id.tv_release).performClick();
        // The wait ends once the saved tokenTime lies in the future, meaning the token was
        // renewed. The screen must still be open, because that first batch did not go through.
        Backend.idleUntil(() -> (long) prefs.readId().get("tokenTime") > System.currentTimeMillis());
        assertFalse(eva.isFinishing());
        // A second release must now finish the screen.
        eva.findViewById(R.id.tv_release).performClick();
        Backend.idleUntil(eva::isFinishing);
        // Reads the backend's recorded reviews by reflection. The last one's img must hold exactly
        // two comma-separated entries, one per image, even though the release ran twice.
        List<?> reviews = ReflectionHelpers.getField(Backend.server(), "reviews");
        String img = ReflectionHelpers.getField(reviews.get(reviews.size() - 1), "img");
        assertEquals(img, 2, img.split(",").length);
    }

    /** A course order already reviewed and a goods order already done (or deleted): both refused. */
    @Test
    public void refusedReviewIsNotShownAsDone() throws Exception {
        Intent[] reviews = {new Intent(app, EvaActivity.class).putExtra("type", 1).putExtra("id", "2004"),
                new Intent(app, EvaActivity.class).putExtra("type", 2).putExtra("id", "1005")};
        for (Intent intent : reviews) {
            EvaActivity eva = Robolectric.buildActivity(EvaActivity.class, intent).setup().get();
            ((EditText) eva.findViewById(R.id.et_option)).setText("内容很实用，推荐");
            // refused requires that no toast appears, and the screen must stay open for each of
            // the two orders.
            refused(() -> eva.findViewById(R.id.tv_release).performClick());
            assertFalse(eva.isFinishing());
        }
    }

    @Test
    public void emptyReviewIsRefused() {
        Intent intent = new Intent(app, EvaActivity.class).putExtra("type", 1).putExtra("id", "2003");
        EvaActivity eva = Robolectric.buildActivity(EvaActivity.class, intent).setup().get();
        // No text is entered, so the review is refused at once with a toast, with no wait for any
        // reply.
        eva.findViewById(R.id.tv_release).performClick();
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        assertFalse(eva.isFinishing());
    }
}
