package com.callero.youdao.activity;

import static com.callero.youdao.activity.ShopCartTest.row;
import static com.callero.youdao.activity.ShopCartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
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
import com.callero.youdao.fragment.ShopAlreadyDoneFragment;
import com.callero.youdao.fragment.ShopUnEvaFragment;
import com.callero.youdao.fragment.ShopUnPayFragment;
import com.callero.youdao.fragment.ShopUnSendFragment;
import com.callero.youdao.fragment.ShopUnTakeFragment;
import com.callero.youdao.fragment.UnPayFragment;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Goods and course orders by state, their actions, and reviews (J32–J34, J41). */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    private final Application app = RuntimeEnvironment.getApplication();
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
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment host : orders.getSupportFragmentManager().getFragments()) {
            if (host instanceof OrderTabsFragment && !host.isHidden()) {
                ((TabLayout) host.getView().findViewById(R.id.tab_layout)).getTabAt(index).select();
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
        View empty = ((View) list.getParent().getParent()).findViewById(R.id.img_gone);
        Backend.idleUntil(() -> list.getAdapter().getItemCount() > 0 || empty.getVisibility() == View.VISIBLE);
        return list;
    }

    private static List<String> numbers(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(text(row(list, i), R.id.tv_ordersn));
        }
        return out;
    }

    /** Taps row 0's button {@code button}, waits for {@code toast} and the reload; returns row 0's order number. */
    private static String act(RecyclerView list, int button, String toast) throws Exception {
        String sn = text(row(list, 0), R.id.tv_ordersn);
        ShadowToast.reset();
        row(list, 0).findViewById(button).performClick();
        Backend.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        loaded(list);
        return sn;
    }

    private static void review(Intent intent, int stars, List<LocalMedia> images) throws Exception {
        EvaActivity eva = Robolectric.buildActivity(EvaActivity.class, intent).setup().get();
        ((RatingBar) eva.findViewById(R.id.rb_ping)).setRating(stars);
        ((EditText) eva.findViewById(R.id.et_option)).setText("内容很实用，推荐");
        if (images != null) {
            row(eva.findViewById(R.id.rec_tu), 0).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(eva).getNextStartedActivityForResult();
            shadowOf(eva).receiveResult(pick.intent, Activity.RESULT_OK,
                    new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, new ArrayList<>(images)));
            assertEquals(images.size() + 1, ((RecyclerView) eva.findViewById(R.id.rec_tu)).getAdapter().getItemCount());
        }
        eva.findViewById(R.id.tv_release).performClick();
        Backend.idleUntil(eva::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(eva).getResultCode());
    }

    @Test
    public void goodsOrdersAreListedByState() throws Exception {
        orders.findViewById(R.id.btn_shop).performClick();
        RecyclerView toShip = tab(ShopUnSendFragment.class, 1);
        assertTrue(numbers(toShip).contains("G202403080002"));
        View first = row(toShip, 0);
        assertEquals(View.GONE, first.findViewById(R.id.tv_1).getVisibility());
        assertEquals("提醒发货", text(first, R.id.tv_2));
        first.performClick();
        String url = shadowOf(orders).getNextStartedActivity().getStringExtra("url");
        assertTrue(url.contains("v1/orderDetail?access_token=") && url.endsWith("&order_id=1002"));
        assertFalse(numbers(tab(ShopUnPayFragment.class, 0)).contains("G202403080002"));
    }

    @Test
    public void cancelRemindAndConfirmReceiptChangeTheTabs() throws Exception {
        orders.findViewById(R.id.btn_shop).performClick();
        RecyclerView toPay = tab(ShopUnPayFragment.class, 0);
        String cancelled = act(toPay, R.id.tv_1, "取消订单成功");
        assertFalse(numbers(toPay).contains(cancelled));
        RecyclerView toShip = tab(ShopUnSendFragment.class, 1);
        String reminded = act(toShip, R.id.tv_2, "提醒发货成功");
        assertTrue(numbers(toShip).contains(reminded));
        RecyclerView toTake = tab(ShopUnTakeFragment.class, 2);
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
        assertEquals(2, intent.getIntExtra("type", 0));
        assertFalse(intent.getStringExtra("goods_id").isEmpty());
        review(intent, 4, null);
        shadowOf(orders).receiveResult(intent, 1, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(numbers(loaded(toReview)).contains(sn));
        assertTrue(numbers(tab(ShopAlreadyDoneFragment.class, 4)).contains(sn));
    }

    @Test
    public void longPressOnAGoodsLineDeletesItsOrder() throws Exception {
        orders.findViewById(R.id.btn_shop).performClick();
        RecyclerView done = tab(ShopAlreadyDoneFragment.class, 4);
        int last = done.getAdapter().getItemCount() - 1;
        String sn = text(row(done, last), R.id.tv_ordersn);
        RecyclerView lines = row(done, last).findViewById(R.id.rec_all);
        row(lines, lines.getAdapter().getItemCount() - 1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Backend.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(last, loaded(done).getAdapter().getItemCount());
        assertFalse(numbers(done).contains(sn));
    }

    @Test
    public void courseOrdersCancelAndDelete() throws Exception {
        RecyclerView toPay = tab(UnPayFragment.class, 0);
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

    @Test
    public void courseReviewWithImagesReturnsAndRefreshes() throws Exception {
        RecyclerView paid = tab(AlreadyPayTeamFragment.class, 1);
        String sn = text(row(paid, 0), R.id.tv_ordersn);
        row(paid, 0).findViewById(R.id.tv_2).performClick();
        Intent intent = shadowOf(orders).getNextStartedActivity();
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
        assertFalse(numbers(loaded(paid)).contains(sn));
    }

    @Test
    public void emptyReviewIsRefused() {
        Intent intent = new Intent(app, EvaActivity.class).putExtra("type", 1).putExtra("id", "2003");
        EvaActivity eva = Robolectric.buildActivity(EvaActivity.class, intent).setup().get();
        eva.findViewById(R.id.tv_release).performClick();
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        assertFalse(eva.isFinishing());
    }
}
