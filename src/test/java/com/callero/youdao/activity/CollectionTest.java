/*
 * Tests MyCollActivity's four tabs against the Backend server, after a demo login or a fresh user
 * plus a collected video have provided the data. row finds a named row in whichever tab fragment
 * is visible, and open returns the activity the tap started, which must be the matching web
 * activity with the right URL and extras. openExpired sets a tab's token_time to 1 so the tap
 * renews the token first, and then checks the list kept its rows. Other tests bind
 * CollForumAdapter directly and remove collections by long press and dialog confirm, including one
 * that was already deleted on the server.
 */
package com.callero.youdao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.callero.youdao.Backend;
import com.callero.youdao.MainActivity;
import com.callero.youdao.R;
import com.callero.youdao.adapter.BaseRecycleAdapter;
import com.callero.youdao.adapter.CollForumAdapter;
import com.callero.youdao.bean.CollForumBean;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The four collection tabs, each row opening its page, and removing a collection. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    @Before
    public void setUp() {
        Backend.server();
    }

    @After
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // latitude and longitude are static on MainActivity, so values set by one test would
        // otherwise carry into later tests.
        MainActivity.latitude = MainActivity.longitude = 0;
    }

    /** Opens a tab and waits for its row named {@code name} (tv_name). */
    private static View row(MyCollActivity a, int button, String name) throws Exception {
        a.findViewById(button).performClick();
        // The array cell lets the lambda record the match, because a lambda can only capture
        // locals that are effectively final.
        View[] row = new View[1];
        Backend.idleUntil(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                // Hidden fragments and fragments without a view are skipped so that only the tab
                // just shown is searched; if several rows match, the last one is kept.
                RecyclerView list = f.isHidden() || f.getView() == null ? null : f.getView().findViewById(R.id.rl_coll);
                for (int i = 0; list != null && i < list.getChildCount(); i++) {
                    if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) {
                        row[0] = list.getChildAt(i);
                    }
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    private static Intent open(MyCollActivity a, View row) {
        row.performClick();
        // Gives null when the tap started nothing, and the long-press checks rely on that.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void eachTabListsItsCollectionsAndOpensTheirPages() throws Exception {
        Backend.loginDemo(RuntimeEnvironment.getApplication());
        // Collecting video 1 gives the video tab a row to find.
        AddressTest.call("v1/videoCollect", "{\"access_token\":\"" + AddressTest.token() + "\",\"video_id\":\"1\"}");
        // With these coordinates, the first tab's row shows the distance 0.0km asserted below.
        MainActivity.latitude = 39.9593;
        MainActivity.longitude = 116.2981;
        MyCollActivity a = Robolectric.buildActivity(MyCollActivity.class).setup().get();

        View oz = row(a, R.id.btn_oz, "海淀启明教育");
        assertEquals("距离：0.0km", ((TextView) oz.findViewById(R.id.tv_dis)).getText().toString());
        Intent page = open(a, oz);
        assertEquals(KeWebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").contains("schoolDetail?school_id=1&"));

        page = open(a, row(a, R.id.btn_shop, "高中物理公式卡片"));
        assertEquals(ShopWebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").contains("goodsDetail?goods_id=5&"));
        assertEquals("5", page.getStringExtra("shop_id"));

        page = open(a, row(a, R.id.btn_vedio, "一年级拼音入门"));
        assertEquals(VideoWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("1", page.getStringExtra("video_id"));

        View forum = row(a, R.id.btn_fourm, "朝阳博文学堂");
        // A long press must start nothing; a plain click on the same row then opens the forum
        // page.
        Backend.longPress(forum);
        assertNull(shadowOf(a).getNextStartedActivity());
        page = open(a, forum);
        assertEquals(ShopWebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").contains("bbs?access_token="));
        assertEquals("2", page.getStringExtra("article_id"));
    }

    /**
     * Taps a row as if its tab's token ran out while the list was open; returns the page the tap
     * opens once the token is renewed, after checking the list kept its rows.
     */
    private static Intent openExpired(MyCollActivity a, View row) throws Exception {
        Fragment tab = null;
        // The last fragment that is not hidden and has a view is taken as the tab on screen.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getView() != null) {
                tab = f;
            }
        }
        // token_time is set through reflection on the fragment; a value of 1 makes the tap renew
        // the token before opening the page.
        ReflectionHelpers.setField(tab, "token_time", 1L);
        RecyclerView list = tab.getView().findViewById(R.id.rl_coll);
        // The row count is taken before the tap so a reload or duplicate rows caused by the
        // renewal would show as a different count.
        int rows = list.getAdapter().getItemCount();
        row.performClick();
        Intent[] page = new Intent[1];
        Backend.idleUntil(() -> (page[0] = shadowOf(a).getNextStartedActivity()) != null);
        // Lets the rest of the work from the renewal run before the count is compared.
        Backend.settle();
        assertEquals(rows, list.getAdapter().getItemCount());
        assertTrue(page[0].getStringExtra("url").startsWith("https://"));
        return page[0];
    }

    @Test
    public void tapWithAnExpiredTokenRenewsItThenOpensThePage() throws Exception {
        Backend.loginDemo(RuntimeEnvironment.getApplication());
        AddressTest.call("v1/videoCollect", "{\"access_token\":\"" + AddressTest.token() + "\",\"video_id\":\"1\"}");
        MyCollActivity a = Robolectric.buildActivity(MyCollActivity.class).setup().get();

        Intent page = openExpired(a, row(a, R.id.btn_oz, "海淀启明教育"));
        assertTrue(page.getStringExtra("url").contains("schoolDetail?school_id=1&"));

        page = openExpired(a, row(a, R.id.btn_shop, "高中物理公式卡片"));
        assertTrue(page.getStringExtra("url").contains("goodsDetail?goods_id=5&"));
        assertEquals("5", page.getStringExtra("shop_id"));

        page = openExpired(a, row(a, R.id.btn_vedio, "一年级拼音入门"));
        assertTrue(page.getStringExtra("url").contains("videoDetail?access_token="));
        assertEquals("1", page.getStringExtra("video_id"));

        page = openExpired(a, row(a, R.id.btn_fourm, "朝阳博文学堂"));
        assertTrue(page.getStringExtra("url").contains("bbs?access_token="));
        assertEquals("2", page.getStringExtra("article_id"));
    }

    @Test
    public void forumRowShowsItsLogoAfterARowWithout() {
        // A holder is bound first to a row without a logo and then to one with a logo, so the logo
        // view must become visible again on reuse.
        CollForumBean bare = new CollForumBean();
        CollForumBean shown = new CollForumBean();
        shown.setLogo("http://127.0.0.1/logo.png");
        CollForumAdapter adapter = new CollForumAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(bare, shown));
        BaseRecycleAdapter.BaseViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.getView(R.id.iv_logo).getVisibility());
    }

    @Test
    public void longPressRemovesACollection() throws Exception {
        // A fresh user has only the video collected below, so removing it leaves the tab empty and
        // shows img_gone.
        AddressTest.freshUser();
        AddressTest.call("v1/videoCollect", "{\"access_token\":\"" + AddressTest.token() + "\",\"video_id\":\"2\"}");
        MyCollActivity a = Robolectric.buildActivity(MyCollActivity.class).setup().get();
        View row = row(a, R.id.btn_vedio, "三年级数学思维训练");
        // Three levels above the row is the tab's page, which holds the img_gone view checked
        // after removal.
        View page = (View) row.getParent().getParent().getParent();
        Backend.longPress(row);
        assertNull(shadowOf(a).getNextStartedActivity());
        // button1 is the dialog's positive button, which confirms the removal.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Backend.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())
                && page.findViewById(R.id.img_gone).getVisibility() == View.VISIBLE);
    }

    @Test
    public void removalOfACollectionGoneElsewhereIsNotShownAsDone() throws Exception {
        AddressTest.freshUser();
        String token = "{\"access_token\":\"" + AddressTest.token() + "\"";
        AddressTest.call("v1/videoCollect", token + ",\"video_id\":\"2\"}");
        MyCollActivity a = Robolectric.buildActivity(MyCollActivity.class).setup().get();
        View row = row(a, R.id.btn_vedio, "三年级数学思维训练");
        // Reads the collection's id from the server and deletes it there, while the app still
        // shows the row; confirming the app's own removal must then not show the success toast.
        String id = AddressTest.call("v1/myCollectVideo", token + "}").getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        AddressTest.call("v1/deleteMyCollect", token + ",\"id\":\"" + id + "\"}");
        row.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Backend.settle();
        assertNotEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }
}
