/*
 * Drives the lecture list, the lecture web page and its JavaScript bridge, and the collect, share
 * and complaint screens under Robolectric, with the demo account logged in before each test.
 * lectures() opens the list with city and id extras and waits for rows. openFirst() taps row 0 and
 * builds VideoWebActivity from the resulting intent, and complaint() goes on from there through
 * the page's more-menu. Popup contents are searched by text and tapped through their nearest
 * clickable ancestor. register() and post() call the backend directly with OkHttp, bypassing the
 * app, to create a fresh account.
 */
package com.callero.youdao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import cn.jzvd.JZVideoPlayerStandard;
import com.callero.youdao.Backend;
import com.callero.youdao.R;
import com.callero.youdao.utils.SharedHelper;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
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

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Before
    public void setUp() throws Exception {
        Backend.server();
        Backend.loginDemo(RuntimeEnvironment.getApplication());
    }

    @After
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lecture list as the home tab opens it, with its rows loaded. */
    private static OnLineVedioActivity lectures() throws Exception {
        OnLineVedioActivity a = Robolectric.buildActivity(OnLineVedioActivity.class,
                new Intent().putExtra("city", "北京市").putExtra("id", "1")).setup().get();
        RecyclerView list = a.findViewById(R.id.rec_all);
        // The wait is on attached children rather than the adapter count, because title() and
        // rows() read getChildAt.
        Backend.idleUntil(() -> list.getChildCount() > 0);
        return a;
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_title)).getText().toString();
    }

    private static String rows(RecyclerView list) {
        // Joins the titles of the attached children with commas in on-screen order. For example,
        // rows A then B give "A,B", which lets a test compare whole lists exactly.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            b.append(i > 0 ? "," : "").append(title(list, i));
        }
        return b.toString();
    }

    /** Taps the view showing this text, as a user would: the nearest clickable ancestor. */
    private static void tap(View root, String text) {
        // Measures at 480 px wide with unbounded height, then lays out at the measured height, so
        // that popup views are attached and sized before the search.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        root.layout(0, 0, 480, root.getMeasuredHeight());
        View v = find(root, text);
        // Climbs from the matching view up its parents until one has a click listener. If the text
        // is not found, or no ancestor is clickable, this throws instead of tapping.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View v, String text) {
        // contentEquals compares the shown CharSequence directly, including styled text, without a
        // toString.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Opens the first lecture's page from the list as the app does. */
    private static VideoWebActivity openFirst() throws Exception {
        OnLineVedioActivity a = lectures();
        RecyclerView list = a.findViewById(R.id.rec_all);
        list.getChildAt(0).performClick();
        // The intent from the row tap is consumed and then used to build the page, just as the
        // list would launch it.
        Intent next = shadowOf(a).getNextStartedActivity();
        return Robolectric.buildActivity(VideoWebActivity.class, next).setup().get();
    }

    @Test
    public void filterSortGradeAndSearchLectures() throws Exception {
        OnLineVedioActivity a = lectures();
        RecyclerView list = a.findViewById(R.id.rec_all);
        // paged on first: the filter reloads from page 1
        int firstPage = list.getAdapter().getItemCount();
        ((SmartRefreshLayout) a.findViewById(R.id.srl)).autoLoadmore();
        // A second page is loaded first. The exact row lists below would then have extra rows
        // unless each filter reloads from page 1.
        Backend.idleUntil(() -> list.getAdapter().getItemCount() > firstPage);

        // rl_3 opens the popup with the price filter. Choosing the free option leaves four
        // lectures in the default order.
        a.findViewById(R.id.rl_3).performClick();
        tap(a.city_pop.getContentView(), "免费");
        Backend.idleUntil(() -> rows(list).equals("一年级拼音入门,五年级作文提升,初二物理力学入门,高三语文古诗文鉴赏"));
        // The sort popup under rl_1 reorders the same four lectures by rating, and that order is
        // reused below as byRating.
        a.findViewById(R.id.rl_1).performClick();
        tap(a.city_pop.getContentView(), "好评最多");
        String byRating = "高三语文古诗文鉴赏,一年级拼音入门,五年级作文提升,初二物理力学入门";
        Backend.idleUntil(() -> rows(list).equals(byRating));

        // The grade popup has two levels: first the stage, then the grade within it.
        a.findViewById(R.id.rl_2).performClick();
        tap(a.city_pop.getContentView(), "初中");
        tap(a.city_pop.getContentView(), "初二");
        Backend.idleUntil(() -> rows(list).equals("初二物理力学入门"));
        assertEquals("初二", ((TextView) a.findViewById(R.id.tv_2)).getText().toString());
        // Tapping the chosen grade again clears it, so the list goes back to byRating and the
        // label returns to its default text.
        a.findViewById(R.id.rl_2).performClick();
        tap(a.city_pop.getContentView(), "初二");
        Backend.idleUntil(() -> rows(list).equals(byRating));
        assertEquals("年级", ((TextView) a.findViewById(R.id.tv_2)).getText().toString());

        EditText search = a.findViewById(R.id.et_search);
        search.setText("拼音");
        // A single ACTION_DOWN of Enter on the search field is enough to start the keyword search.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Backend.idleUntil(() -> rows(list).equals("一年级拼音入门"));
    }

    /**
     * Pulls up as the layout does, handing its load-more listener a layout that records whether
     * the listener finishes the load-more (the stand-in itself draws no footer to observe).
     */
    static boolean loadMoreFinishes(SmartRefreshLayout srl) throws Exception {
        // Reads the private listener field by reflection. getDeclaredField throws
        // NoSuchFieldException if the layout class has no field with this name.
        Field f = SmartRefreshLayout.class.getDeclaredField("loadmoreListener");
        f.setAccessible(true);
        // A one-element array so that the anonymous class can record the call.
        boolean[] finished = {false};
        ((OnLoadmoreListener) f.get(srl)).onLoadmore(new RefreshLayout() {
            @Override
            public RefreshLayout finishRefresh(int delayed) {
                return this;
            }

            @Override
            public RefreshLayout finishLoadmore(int delayed) {
                // Only finishLoadmore records anything; finishRefresh does not count as finishing
                // the footer.
                finished[0] = true;
                return this;
            }
        });
        // Read right after onLoadmore returns, so only a synchronous finishLoadmore counts; one
        // posted for later leaves this false.
        return finished[0];
    }

    @Test
    public void loadMoreLecturesFinishesTheFooter() throws Exception {
        OnLineVedioActivity a = lectures();
        assertTrue(loadMoreFinishes(a.findViewById(R.id.srl)));
    }

    @Test
    public void expiredTokenTapOpensTheLectureOnceRenewed() throws Exception {
        SharedHelper prefs = new SharedHelper(RuntimeEnvironment.getApplication());
        // Stores an expiry of 1 before the list opens, so the token is already expired by the time
        // of the tap.
        prefs.saveToken((String) prefs.readId().get("token"), Backend.DEMO_PHONE, 1L);
        OnLineVedioActivity a = lectures();
        RecyclerView list = a.findViewById(R.id.rec_all);
        list.getChildAt(0).performClick();
        // The tap first renews the token, so the lecture page is only started after the looper
        // runs.
        assertNull(shadowOf(a).getNextStartedActivity());
        Backend.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("1", next.getStringExtra("video_id"));
        // The renewed intent still carries lecture id 1 and points at the video detail endpoint
        // with a token.
        assertTrue(next.getStringExtra("url").startsWith("https://api.example/v1/videoDetail?access_token="));
    }

    @Test
    public void openLectureLoadsItsPageAndTheBridgePlaysAndPaysUnpaid() throws Exception {
        VideoWebActivity v = openFirst();
        WebView web = v.findViewById(R.id.web);
        String url = shadowOf(web).getLastLoadedUrl();
        // The loaded URL must carry the token query and end with the first lecture's id, 1. The
        // URL is the assertion message when the check fails.
        assertTrue(url, url.contains("v1/videoDetail?access_token=") && url.endsWith("&video_id=1"));

        // The page-start callback is fired by hand before the bridge registered as myObj is
        // fetched.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        VideoWebActivity.Contact bridge = (VideoWebActivity.Contact) shadowOf(web).getJavascriptInterface("myObj");
        // The videoSrc action passes a media URL; once the looper has run, the player must be in
        // its preparing state.
        bridge.callAndroid("videoSrc", "http://127.0.0.1/v.mp4");
        shadowOf(Looper.getMainLooper()).idle();
        JZVideoPlayerStandard player = v.findViewById(R.id.videoplayer);
        assertEquals(JZVideoPlayerStandard.CURRENT_STATE_PREPARING, player.currentState);

        // The pay action takes an order string, and this call must end in the failure toast.
        bridge.callAndroid("pay", "app_id=1&biz_content=x");
        Backend.idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void collectLectureWithARenewedTokenThenFindItCollected() throws Exception {
        // Uses a fixed phone number so the collection starts from an account made for this test.
        String phone = register("16606210001");
        Backend.login(RuntimeEnvironment.getApplication(), phone, "123456");
        OnLineVedioActivity a = lectures();
        RecyclerView list = a.findViewById(R.id.rec_all);
        String name = title(list, 0);
        list.getChildAt(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        SharedHelper prefs = new SharedHelper(RuntimeEnvironment.getApplication());
        // The token expires after the intent is built but before the page opens, so the collect
        // request must renew it first.
        prefs.saveToken((String) prefs.readId().get("token"), phone, 1L);
        VideoWebActivity v = Robolectric.buildActivity(VideoWebActivity.class, next).setup().get();

        v.findViewById(R.id.iv_more).performClick();
        tap(v.pop.getContentView(), "收藏");
        Backend.idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        MyCollActivity c = Robolectric.buildActivity(MyCollActivity.class).setup().get();
        c.findViewById(R.id.btn_vedio).performClick();
        // The collected lecture must appear by title on the video tab of the collections screen.
        Backend.idleUntil(() -> find(c.findViewById(R.id.ly_content), name) != null);
    }

    @Test
    public void shareWithNoClientInstalledShowsTheAppsMessage() throws Exception {
        VideoWebActivity v = openFirst();
        v.findViewById(R.id.iv_more).performClick();
        tap(v.pop.getContentView(), "分享");
        // The share sheet is the latest dialog, and its content view is searched by the share
        // target's label.
        View sheet = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        tap(sheet, "微信");
        // Each target without an installed client gets its own message. The third target reports
        // success.
        assertEquals("没有安装微信客户端", ShadowToast.getTextOfLatestToast());
        tap(sheet, "QQ");
        assertEquals("没有安装QQ客户端", ShadowToast.getTextOfLatestToast());
        tap(sheet, "朋友圈");
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bridgeShareFromItsOwnThreadShowsTheShareSheet() throws Exception {
        VideoWebActivity v = openFirst();
        WebView web = v.findViewById(R.id.web);
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        VideoWebActivity.Contact bridge = (VideoWebActivity.Contact) shadowOf(web).getJavascriptInterface("myObj");
        Throwable[] thrown = {null};
        // Calls the bridge off the main thread, which is where a JavaScript interface call
        // arrives; any exception is kept in thrown so the test can check it.
        Thread binder = new Thread(() -> {
            try {
                bridge.callAndroid("fUrl", "http://127.0.0.1/share/1");
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        binder.start();
        binder.join();
        // join then idle, so that whatever the bridge posted to the main looper has run before the
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(thrown[0]);
        // The share sheet opened from the bridge shows its heading in tv_1.
        assertEquals("分享到", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_1)).getText().toString());
    }

    /** The complaint screen as the video page's more-menu opens it. */
    private static ComplaintaActivity complaint() throws Exception {
        VideoWebActivity v = openFirst();
        v.findViewById(R.id.iv_more).performClick();
        tap(v.pop.getContentView(), "投诉");
        // The complaint intent carries the lecture's id, 1.
        Intent next = shadowOf(v).getNextStartedActivity();
        assertEquals("1", next.getStringExtra("video_id"));
        return Robolectric.buildActivity(ComplaintaActivity.class, next).setup().get();
    }

    /** Taps the add-image slot and returns a small PNG from the picker; returns the image list. */
    private static RecyclerView pickImage(ComplaintaActivity c, String name) throws Exception {
        RecyclerView images = c.findViewById(R.id.rec_tu);
        // Child 0 is the slot that starts the picker, so this tap starts the activity whose result
        // is delivered below.
        images.getChildAt(0).performClick();
        File f = new File(c.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(new LocalMedia(f.getPath(), f.getPath(), "image/png"));
        // Feeds the picker's start intent back as a RESULT_OK result whose selection holds the
        // written file.
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, picked));
        shadowOf(Looper.getMainLooper()).idle();
        return images;
    }

    @Test
    public void complainWithReasonsTextAndAnImage() throws Exception {
        ComplaintaActivity c = complaint();
        ((RadioButton) c.findViewById(R.id.rb_1)).setChecked(true);
        ((RadioButton) c.findViewById(R.id.rb_3)).setChecked(true);
        ((EditText) c.findViewById(R.id.et_option)).setText("视频内容与标题不符");
        RecyclerView images = pickImage(c, "shot.png");
        // The picked image plus the add slot make two items.
        assertEquals(2, images.getAdapter().getItemCount());

        c.findViewById(R.id.btn_confirm).performClick();
        Backend.idleUntil(() -> "投诉成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(c.isFinishing());
    }

    @Test
    public void complainForTheOtherReasonRetriedAfterARefusal() throws Exception {
        ComplaintaActivity c = complaint();
        ((RadioButton) c.findViewById(R.id.rb_7)).setChecked(true);
        EditText text = c.findViewById(R.id.et_option);
        // Only spaces as description: the server refuses the complaint and the screen stays.
        text.setText(" ");
        pickImage(c, "ad.png");

        c.findViewById(R.id.btn_confirm).performClick();
        // Waits for the loading dialog to close, then lets remaining work settle, before checking
        // that the refusal left the screen open.
        Backend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        Backend.settle();
        assertFalse(c.isFinishing());
        // A real description on the same screen, with the same reason and image, is then accepted.
        text.setText("视频中间插播广告");
        c.findViewById(R.id.btn_confirm).performClick();
        Backend.idleUntil(() -> "投诉成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(c.isFinishing());
    }

    @Test
    public void complaintNeedsAReasonAndADescription() throws Exception {
        ComplaintaActivity c = complaint();
        c.findViewById(R.id.btn_confirm).performClick();
        // The reason is checked before the description, and each refusal shows its own toast.
        assertEquals("请选择投诉原因", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        ((RadioButton) c.findViewById(R.id.rb_2)).setChecked(true);
        c.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请描述问题", ShadowToast.getTextOfLatestToast());
        assertFalse(c.isFinishing());
    }

    /** Registers a new account over the app's own endpoints; the code comes from the stand-in. */
    private static String register(String phone) throws Exception {
        // The regex keeps only the hex value of _token_ from the JSON body. If that field is
        // missing, replaceAll leaves the whole body unchanged.
        String token = post("v1/token", null).replaceAll(".*\"_token_\":\"([0-9a-f]+)\".*", "$1");
        post("v1/pasendCode", "{\"phone\":\"" + phone + "\"}");
        // The code is read from the server for this phone after the send request has returned.
        post("v1/register", "{\"account\":\"" + phone + "\",\"code\":\"" + Backend.server().codeFor(phone)
                + "\",\"password\":\"123456\",\"re_password\":\"123456\",\"token\":\"" + token + "\"}");
        return phone;
    }

    private static String post(String path, String json) throws Exception {
        // Without a body the builder stays a GET; with JSON it becomes a POST with a UTF-8 JSON
        // body.
        Request.Builder b = new Request.Builder().url("http://127.0.0.1:" + Backend.server().port() + "/" + path);
        if (json != null) {
            b.post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json));
        }
        // try-with-resources closes the response after its body is read as a string.
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            return r.body().string();
        }
    }
}
