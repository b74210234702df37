/*
 * Robolectric tests that start MainActivity against the local server that Backend starts. They
 * switch tabs through the rg_tab group and wait for server replies with Backend.idleUntil. Each
 * test checks both what the lists show and which activity each tap starts, taking the next started
 * intent from the shadow activity so that every check consumes the intent its click produced. The
 * token tests save an expiry time of 1 ms after the epoch before the activity starts, so the token
 * must be renewed before a screen can fill or a tap can open its page.
 */
package com.callero.youdao;

import static com.callero.youdao.activity.SignInTest.intentClass;
import static com.callero.youdao.activity.SignInTest.next;
import static com.callero.youdao.activity.SignInTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.callero.youdao.activity.AddrActivity;
import com.callero.youdao.activity.KeWebActivity;
import com.callero.youdao.activity.MyCollActivity;
import com.callero.youdao.activity.MyCurrencyActivity;
import com.callero.youdao.activity.MyForumActivity;
import com.callero.youdao.activity.MyFriendsActivity;
import com.callero.youdao.activity.MyInfoActivity;
import com.callero.youdao.activity.MyMailboxActivity;
import com.callero.youdao.activity.MyOrderActivity;
import com.callero.youdao.activity.MyPersonInfoActivity;
import com.callero.youdao.activity.MyWalletActivity;
import com.callero.youdao.activity.OnLineVedioActivity;
import com.callero.youdao.activity.ProvinceActivity;
import com.callero.youdao.activity.SearchOzActivity;
import com.callero.youdao.activity.SearchShopActivity;
import com.callero.youdao.activity.ShopCartActivity;
import com.callero.youdao.activity.ShopWebActivity;
import com.callero.youdao.activity.VideoWebActivity;
import com.callero.youdao.activity.YouDaoForumActivity;
import com.callero.youdao.fragment.MainFragment;
import com.callero.youdao.fragment.MallFragment;
import com.callero.youdao.fragment.PersonCenterFragment;
import com.callero.youdao.utils.SharedHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.vondear.rxtools.view.RxTextViewVertical;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher's tabs: home, mall, me, the me tab's entries and the token expiry rule. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    /**
     * The Robolectric application, used for SharedHelper, permissions and the location service
     * below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Sets the base URL property before start() creates any screen; Backend.server starts the
        // server only on its first call.
        Backend.server();
    }

    @After
    public void idle() {
        // Runs whatever is still queued on the main looper when a test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) {
        // performClick runs the click listener at once; idling then runs what the click posted to
        // the main looper.
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the tab shown after tapping its button. */
    private static View tab(MainActivity main, int button, Class<? extends Fragment> type) {
        // After the tab button's click is idled, the chosen fragment's view is found by its type
        // among the manager's fragments.
        click(main.findViewById(R.id.rg_tab), button);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        // Fails the test when no fragment of that type was added.
        throw new AssertionError(type);
    }

    private static MainActivity start() {
        // setup() drives the activity through create, start, resume and visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void enter(EditText search) {
        // Only an ACTION_DOWN enter key is sent, so the search checks rely on the screens acting
        // on the key-down alone.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Lets the app locate the user at 39.93, 116.42. */
    private void placeUser() {
        // Grants coarse location and sets a last known network fix, so a location lookup gets this
        // position without waiting for updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.93);
        here.setLongitude(116.42);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    @Test
    public void homeFillsFromTheServerAndOpensWhatItShows() throws Exception {
        placeUser();
        MainActivity main = start();
        RecyclerView videos = main.findViewById(R.id.rec_vedio);
        RecyclerView near = main.findViewById(R.id.rec_near);
        RecyclerView heads = main.findViewById(R.id.rec_toutiao);
        // read the shown line each time: the first text scrolls in on the other line
        RxTextViewVertical ticker = main.findViewById(R.id.text);
        // Waits for all three lists and the ticker, since each fills from its own reply.
        Backend.idleUntil(() -> videos.getChildCount() > 0 && near.getChildCount() > 0
                && heads.getChildCount() > 0 && ((TextView) ticker.getCurrentView()).getText().length() > 0);
        assertTrue(((TextView) ticker.getCurrentView()).getText().toString().matches("最新报名：.+报名了.+"));
        assertTrue(text(videos.getChildAt(0), R.id.tv_pay_num).endsWith("人购买"));
        // nearest first, with its distance from where the user is
        assertEquals("东城育才书院", text(near.getChildAt(0), R.id.tv_name));
        // 0.4 km is the distance from the position set in placeUser to the nearest school.
        assertEquals("距离：0.4km", text(near.getChildAt(0), R.id.tv_dis));

        videos.getChildAt(0).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoWebActivity.class, intentClass(video));
        // The url ends with the video id that the same intent carries, which ties the page to the
        // tapped item.
        assertTrue(video.getStringExtra("url").endsWith("v1/videoDetail?video_id=" + video.getStringExtra("video_id")));
        Backend.longPress(near.getChildAt(0));
        // A long press must start nothing; only the plain click below opens the school page.
        assertNull(shadowOf(main).getNextStartedActivity());
        near.getChildAt(0).performClick();
        Intent school = shadowOf(main).getNextStartedActivity();
        assertEquals(KeWebActivity.class, intentClass(school));
        // The school page URL carries the user's coordinates from placeUser.
        assertTrue(school.getStringExtra("url").endsWith("v1/schoolDetail?school_id=3&lat=39.93&lon=116.42"));
        heads.getChildAt(0).performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopWebActivity.class, intentClass(article));
        assertTrue(article.getStringExtra("url").endsWith("v1/bbs?article_id=" + article.getStringExtra("article_id")));

        // shortcuts[i] must open opens[i], so both arrays keep the same order and eight entries
        // each.
        int[] shortcuts = {R.id.rl_jigou, R.id.rl_teacher, R.id.tv_near_more, R.id.rl_vedio, R.id.tv_vedio_more,
                R.id.rl_forum, R.id.tv_toutiao_more, R.id.tv_city};
        Class<?>[] opens = {SearchOzActivity.class, SearchOzActivity.class, SearchOzActivity.class,
                OnLineVedioActivity.class, OnLineVedioActivity.class, YouDaoForumActivity.class,
                YouDaoForumActivity.class, ProvinceActivity.class};
        View home = tab(main, R.id.rb_home, MainFragment.class);
        for (int i = 0; i < shortcuts.length; i++) {
            // Ids are looked up inside MainFragment's view, the root returned by tab.
            click(home, shortcuts[i]);
            assertEquals(opens[i], next(main));
        }
        EditText search = main.findViewById(R.id.et_search);
        search.setText("育才");
        enter(search);
        Intent find = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchOzActivity.class, intentClass(find));
        assertEquals("育才", find.getStringExtra("name"));
    }

    @Test
    public void mallShowsHotAndPagedNewGoods() throws Exception {
        MainActivity main = start();
        View mall = tab(main, R.id.rb_mall, MallFragment.class);
        RecyclerView hot = mall.findViewById(R.id.rec_shop);
        RecyclerView fresh = mall.findViewById(R.id.rec_new);
        SmartRefreshLayout srl = mall.findViewById(R.id.srl);
        Backend.idleUntil(() -> hot.getChildCount() > 0 && fresh.getChildCount() > 0);
        // The item count after the first page, compared against the count after loading more.
        int firstPage = fresh.getAdapter().getItemCount();
        srl.autoLoadmore();
        Backend.idleUntil(() -> fresh.getAdapter().getItemCount() > firstPage);
        srl.autoLoadmore();
        // After the second page, one more load has nothing left to add and reports it with this
        // toast.
        Backend.idleUntil(() -> "没有更多数据了".equals(toast()));

        // refreshing with a word that only a hot goods has: the hot list still fills
        EditText search = mall.findViewById(R.id.et_search);
        search.setText("口算");
        // The refresh uses the search box text as its keyword for both lists.
        srl.autoRefresh();
        Backend.idleUntil(() -> hot.getAdapter().getItemCount() == 1 && hot.getChildCount() == 1);
        // No new goods match, while the hot list holds the single match.
        assertEquals(0, fresh.getAdapter().getItemCount());
        assertEquals("小学数学口算天天练", text(hot.getChildAt(0), R.id.tv_name));

        hot.getChildAt(0).performClick();
        Intent goods = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopWebActivity.class, intentClass(goods));
        assertTrue(goods.getStringExtra("url").endsWith("v1/goodsDetail?goods_id=1"));
        // For this goods the shop_id extra is "1", the same as its goods id.
        assertEquals("1", goods.getStringExtra("shop_id"));
        click(mall, R.id.iv_shop_cart);
        assertEquals(ShopCartActivity.class, next(main));
        enter(search);
        Intent find = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchShopActivity.class, intentClass(find));
        assertEquals("口算", find.getStringExtra("name"));
    }

    @Test
    public void meTabShowsTheAccount() throws Exception {
        // Logging in before start lets the me tab read a saved, valid token.
        Backend.loginDemo(app);
        MainActivity main = start();
        tab(main, R.id.rb_me, PersonCenterFragment.class);
        TextView phone = main.findViewById(R.id.tv_sign_in);
        Backend.idleUntil(() -> phone.getText().length() > 0);
        assertEquals(Backend.DEMO_PHONE, phone.getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.tv_nickname)).getText().length() > 0);
        // The price must look like "¥12.50", with exactly two decimals; the currency count must be
        // a whole number.
        assertTrue(((TextView) main.findViewById(R.id.tv_my_price)).getText().toString().matches("¥\\d+\\.\\d\\d"));
        assertTrue(((TextView) main.findViewById(R.id.tv_currency_num)).getText().toString().matches("\\d+"));
    }

    @Test
    public void meTabEntriesOpenTheirScreens() throws Exception {
        Backend.loginDemo(app);
        MainActivity main = start();
        View me = tab(main, R.id.rb_me, PersonCenterFragment.class);
        // entries[i] must open opens[i], so both arrays keep the same order and ten entries each.
        int[] entries = {R.id.iv_person, R.id.ll_wallet, R.id.ll_currency, R.id.ll_order, R.id.rl_coll,
                R.id.rl_address, R.id.rl_info, R.id.rl_forum, R.id.rl_my_mailbox, R.id.rl_my_friends};
        Class<?>[] opens = {MyPersonInfoActivity.class, MyWalletActivity.class, MyCurrencyActivity.class,
                MyOrderActivity.class, MyCollActivity.class, AddrActivity.class, MyInfoActivity.class,
                MyForumActivity.class, MyMailboxActivity.class, MyFriendsActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(me, entries[i]);
            assertEquals(opens[i], next(main));
        }
        click(me, R.id.rl_my_customer);
        // The customer entry starts a dial intent rather than a screen of this app.
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void expiredTokenTapsOpenTheirPagesOnceTheTokenIsRenewed() throws Exception {
        placeUser();
        // each tab renews its own copy of the token once, so each start taps one home and one mall list
        int[][] taps = {{R.id.rec_vedio, R.id.rec_shop}, {R.id.rec_toutiao, R.id.rec_new}, {R.id.rec_near}};
        for (int[] lists : taps) {
            Backend.loginDemo(app);
            SharedHelper prefs = new SharedHelper(app);
            // Keeps the token from the fresh login but sets its expiry to 1 ms after the epoch, so
            // it counts as expired.
            prefs.saveToken((String) prefs.readId().get("token"), Backend.DEMO_PHONE, 1L);
            MainActivity main = start();
            for (int id : lists) {
                // rec_shop and rec_new are on the mall tab; the other lists are on the home tab.
                boolean mall = id == R.id.rec_shop || id == R.id.rec_new;
                View root = tab(main, mall ? R.id.rb_mall : R.id.rb_home, mall ? MallFragment.class : MainFragment.class);
                RecyclerView list = root.findViewById(id);
                Backend.idleUntil(() -> list.getChildCount() > 0);
                list.getChildAt(0).performClick();
                // The tap opens nothing at once; the page starts only after the renewal reply,
                // which the next line waits for.
                assertNull(shadowOf(main).getNextStartedActivity());
                Backend.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
                String url = shadowOf(main).getNextStartedActivity().getStringExtra("url");
                // The url is the failure message, so a failed check shows what was opened.
                assertTrue(url, url != null && url.startsWith("https://") && url.contains("access_token="));
            }
        }
    }

    @Test
    public void expiredTokenIsRenewedAndTheRequestResumed() throws Exception {
        // There is no login in this test: the only saved token is the literal "expired", with an
        // expiry long past.
        new SharedHelper(app).saveToken("expired", Backend.DEMO_PHONE, 1L);
        MainActivity main = start();
        TextView phone = main.findViewById(R.id.tv_sign_in);
        Backend.idleUntil(() -> phone.getText().length() > 0);
        assertEquals(Backend.DEMO_PHONE, phone.getText().toString());
        Map<String, Object> saved = new SharedHelper(app).readId();
        // The stored token must have been replaced, and its new expiry must lie in the future.
        assertTrue(!"expired".equals(saved.get("token")));
        assertTrue((long) saved.get("tokenTime") > System.currentTimeMillis());
    }
}
