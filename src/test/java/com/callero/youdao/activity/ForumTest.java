/*
 * Robolectric tests of the forum screens, run against the local backend that setUp starts and
 * signs in as the demo account. Each test builds an activity and reads its RecyclerView rows
 * through titles. It then waits with Backend.idleUntil until the list, a toast or the empty
 * picture reaches the expected state. search types into et_search and sends Enter. The token tests
 * set the saved token time to 1, so the next tap must renew the token before a page opens, and
 * openFirst checks that page's url. Posts made here end in System.nanoTime, so repeated runs
 * against the same server data still find their own row.
 */
package com.callero.youdao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.callero.youdao.Backend;
import com.callero.youdao.R;
import com.callero.youdao.fragment.MeQuestionFragment;
import com.callero.youdao.utils.SharedHelper;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The forum's tabs and search, category-2 articles, posting a thread with images, my posts. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    @Before
    public void setUp() throws Exception {
        // The server is obtained first so that it exists before loginDemo signs the demo account
        // in through it.
        Backend.server();
        Backend.loginDemo(RuntimeEnvironment.getApplication());
    }

    @After
    public void idle() {
        // Runs the work still queued on the main looper, so callbacks posted during a test finish
        // inside that test rather than in the next one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads only the rows currently attached as children, in display order, not the adapter's full
     * count. An empty list gives an empty result, which the no-match checks compare against. Every
     * row layout must contain tv_title, or the lookup fails.
     */
    static List<String> titles(View list) {
        List<String> out = new ArrayList<>();
        RecyclerView rv = (RecyclerView) list;
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return out;
    }

    static void search(Activity a, String text) {
        EditText box = a.findViewById(R.id.et_search);
        box.setText(text);
        // Only an Enter key-down is sent; the screen's key handling must start the query on that
        // event alone.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** The list of the forum's "我的提问" tab. */
    static View myQuestions(AppCompatActivity forum) {
        // Scans the activity's top-level fragments. f.getView() must already exist, so call this
        // only after setup has created the tab's view.
        for (Fragment f : forum.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeQuestionFragment) {
                return f.getView().findViewById(R.id.rl_coll);
            }
        }
        throw new AssertionError("no 我的提问 tab");
    }

    /** Taps the list's first row and returns the page it opens, checking the list kept its rows. */
    static Intent openFirst(Activity a, View list) throws Exception {
        RecyclerView rv = (RecyclerView) list;
        // The count is taken before the tap, so the later assertion can prove that renewing a
        // token and opening the page neither reloaded nor cleared the list.
        int rows = rv.getAdapter().getItemCount();
        rv.getChildAt(0).performClick();
        Intent[] page = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the one-element array keeps
        // it on the same call that saw it non-null; a second call would return null.
        Backend.idleUntil(() -> (page[0] = shadowOf(a).getNextStartedActivity()) != null);
        Backend.settle();
        assertEquals(rows, rv.getAdapter().getItemCount());
        // The opened page must be an https address on the bbs path that carries an access_token
        // query parameter.
        assertTrue(page[0].getStringExtra("url").matches("https://.*bbs\\?access_token=.*"));
        return page[0];
    }

    /** Posts a thread for the demo account over the app's own endpoint; returns its title. */
    static String postMine(String title) throws Exception {
        // Uses the token that loginDemo saved and goes straight to the backend's add endpoint with
        // cate_id 1 and img as the text null, bypassing the posting screen.
        String token = (String) new SharedHelper(RuntimeEnvironment.getApplication()).readId().get("token");
        String body = "{\"img\":\"null\",\"access_token\":\"" + token + "\",\"content\":\"内容\",\"title\":\"" + title + "\",\"cate_id\":\"1\"}";
        // The reply body is not read; close releases the connection once execute has returned.
        new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + Backend.server().port() + "/v1/add")
                .post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), body)).build()).execute().close();
        return title;
    }

    @Test
    public void forumListsAndSearchesThreads() throws Exception {
        YouDaoForumActivity forum = Robolectric.buildActivity(YouDaoForumActivity.class).setup().get();
        View list = forum.findViewById(R.id.rl_coll);
        // The first load must finish before searching, so the search results replace a filled list
        // instead of racing the initial request.
        Backend.idleUntil(() -> titles(list).size() > 0);

        search(forum, "英语");
        // A keyword that matches one seeded title must narrow the list to exactly that row.
        Backend.idleUntil(() -> titles(list).equals(List.of("英语单词怎么背记得牢")));
        search(forum, "书单");
        // A keyword with no match shows img_gone, and the list must be left with no rows.
        Backend.idleUntil(() -> forum.findViewById(R.id.img_gone).getVisibility() == View.VISIBLE);
        assertEquals(0, titles(list).size());
    }

    @Test
    public void tapsWithAnExpiredTokenRenewItThenOpenTheArticle() throws Exception {
        // A fresh post guarantees that the 我的提问 tab has at least one row to tap.
        String title = postMine("我的提问" + System.nanoTime());
        SharedHelper prefs = new SharedHelper(RuntimeEnvironment.getApplication());
        String token = (String) prefs.readId().get("token");
        // The token string stays the same, but a token time of 1 is long past, so the screen has
        // to renew the token before it can build the page url.
        prefs.saveToken(token, Backend.DEMO_PHONE, 1L);
        YouDaoForumActivity forum = Robolectric.buildActivity(YouDaoForumActivity.class).setup().get();
        View list = forum.findViewById(R.id.rl_coll);
        // Both lists must be filled, because both are tapped below.
        Backend.idleUntil(() -> titles(list).size() > 0 && titles(myQuestions(forum)).contains(title));
        // The first open renews the saved token. The tab fragment keeps its own token_time, so it
        // is set back to 1 by reflection, and the second tap has to go through renewal as well.
        openFirst(forum, list);
        for (Fragment f : forum.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeQuestionFragment) {
                ReflectionHelpers.setField(f, "token_time", 1L);
            }
        }
        openFirst(forum, myQuestions(forum));

        // The previous open renewed the token, so it is expired again before the news screen is
        // built.
        prefs.saveToken(token, Backend.DEMO_PHONE, 1L);
        YouDaoNewActivity news = Robolectric.buildActivity(YouDaoNewActivity.class).setup().get();
        View newsList = news.findViewById(R.id.rl_coll);
        Backend.idleUntil(() -> titles(newsList).size() > 0);
        openFirst(news, newsList);

        ActivityController<MyForumActivity> mine = Robolectric.buildActivity(MyForumActivity.class).setup();
        View mineList = mine.get().findViewById(R.id.rec_forum);
        Backend.idleUntil(() -> titles(mineList).size() > 0);
        // The token is expired only after this screen has loaded. The activity is then stopped and
        // resumed before the tap, so the open must still work across that restart.
        prefs.saveToken(token, Backend.DEMO_PHONE, 1L);
        mine.pause().stop().restart().start().resume();
        openFirst(mine.get(), mineList);
    }

    @Test
    public void closedForumStopsListeningForReloads() throws Exception {
        ActivityController<YouDaoForumActivity> forum = Robolectric.buildActivity(YouDaoForumActivity.class).setup();
        // Waits for the first load, so the screen has finished its start-up work before it is torn
        // down.
        Backend.idleUntil(() -> titles(forum.get().findViewById(R.id.rl_coll)).size() > 0);
        forum.pause().stop().destroy();
        // After destroy, no receiver registered with the application may still match the "success"
        // action.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("success")));
    }

    @Test
    public void categoryTwoArticlesSearchRefreshAndPost() throws Exception {
        YouDaoForumActivity forum = Robolectric.buildActivity(YouDaoForumActivity.class).setup().get();
        forum.findViewById(R.id.tv_new).performClick();
        // The articles screen is built from the very intent the forum started, so any extras the
        // forum set are kept.
        YouDaoNewActivity a = Robolectric.buildActivity(YouDaoNewActivity.class,
                shadowOf(forum).getNextStartedActivity()).setup().get();
        View list = a.findViewById(R.id.rl_coll);
        Backend.idleUntil(() -> titles(list).size() > 0);
        // A title from the forum's main list must not appear among these articles.
        assertFalse(titles(list).contains("英语单词怎么背记得牢"));

        search(a, "书单");
        Backend.idleUntil(() -> titles(list).equals(List.of("春季学期课外阅读书单")));
        SmartRefreshLayout srl = a.findViewById(R.id.srl);
        // A refresh must keep the active search, so the list stays at the single matching row.
        srl.autoRefresh();
        Backend.idleUntil(() -> titles(list).size() == 1);
        // Loading more after a one-row result brings nothing; the screen must report this with the
        // no-more-data toast and keep its one row.
        srl.autoLoadmore();
        Backend.idleUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, titles(list).size());
        search(a, "寒假");
        Backend.idleUntil(() -> titles(list).equals(List.of("寒假后如何快速进入学习状态")));

        // The post screen is started for a result, and it must carry cate_id 2, the category of
        // this screen.
        a.findViewById(R.id.iv_shop_cart).performClick();
        IntentForResult post = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ReleaseTieActivity.class.getName(), post.intent.getComponent().getClassName());
        assertEquals(2, post.intent.getIntExtra("cate_id", 0));
    }

    @Test
    public void postThreadWithImageShowsInForumTabs() throws Exception {
        YouDaoForumActivity forum = Robolectric.buildActivity(YouDaoForumActivity.class).setup().get();
        View list = forum.findViewById(R.id.rl_coll);
        Backend.idleUntil(() -> titles(list).size() > 0);
        forum.findViewById(R.id.iv_shop_cart).performClick();
        // The same intent is used later to hand the post screen's result back to the forum.
        IntentForResult toPost = shadowOf(forum).getNextStartedActivityForResult();
        ReleaseTieActivity post = Robolectric.buildActivity(ReleaseTieActivity.class, toPost.intent).setup().get();

        String title = "求推荐初中物理网课" + System.nanoTime();
        ((EditText) post.findViewById(R.id.et_title)).setText(title);
        ((EditText) post.findViewById(R.id.et_option)).setText("想找讲得清楚的老师");
        RecyclerView grid = post.findViewById(R.id.rec_tu);
        // Before any pick, the grid holds one cell, the add cell.
        Backend.idleUntil(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        IntentForResult picker = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(PictureConfig.CHOOSE_REQUEST, picker.requestCode);
        File png = new File(post.getCacheDir(), "lamp.png");
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        LocalMedia image = new LocalMedia(png.getPath(), null, "image/png");
        // The same LocalMedia is picked twice, and each pick becomes its own cell: 1 add cell + 2
        // images = 3 children.
        ArrayList<LocalMedia> picked = new ArrayList<>(List.of(image, image));
        shadowOf(post).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, picked));
        Backend.idleUntil(() -> grid.getChildCount() == 3);

        post.findViewById(R.id.toolbar_save).performClick();
        Backend.idleUntil(post::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // Result code 1 is the code handed back to the forum below.
        assertEquals(1, shadowOf(post).getResultCode());

        // The two activities were built separately, so the result is delivered to the forum by
        // hand with the same code 1 and no data.
        shadowOf(forum).receiveResult(toPost.intent, 1, null);
        // The new thread must be first in the forum list and must also appear under 我的提问.
        Backend.idleUntil(() -> titles(list).indexOf(title) == 0 && titles(myQuestions(forum)).contains(title));
        View row = ((RecyclerView) list).getChildAt(0);
        // iv_logo shows on the row because the thread was posted with an image.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_logo).getVisibility());
    }

    @Test
    public void postKeepsItsImageThroughACancelledPickerAndARetry() throws Exception {
        ReleaseTieActivity post = Robolectric.buildActivity(ReleaseTieActivity.class).setup().get();
        String title = "求推荐高中化学笔记" + System.nanoTime();
        ((EditText) post.findViewById(R.id.et_title)).setText(title);
        RecyclerView grid = post.findViewById(R.id.rec_tu);
        Backend.idleUntil(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        IntentForResult picker = shadowOf(post).getNextStartedActivityForResult();
        File png = new File(post.getCacheDir(), "note.png");
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        ArrayList<LocalMedia> picked = new ArrayList<>(List.of(new LocalMedia(png.getPath(), null, "image/png")));
        shadowOf(post).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, picked));
        Backend.idleUntil(() -> grid.getChildCount() == 2);
        // Tapping the add cell again and cancelling the picker must not drop the picked image, so
        // the grid stays at 1 add cell + 1 image.
        grid.getChildAt(1).performClick();
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        Backend.idleUntil(() -> grid.getChildCount() == 2);

        // Only spaces as content: the server refuses the post and the screen stays.
        ((EditText) post.findViewById(R.id.et_option)).setText(" ");
        post.findViewById(R.id.toolbar_save).performClick();
        // The end of the save's dialog marks the server's reply. Only after that is the screen
        // checked to still be open.
        Backend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(post.isFinishing());
        ((EditText) post.findViewById(R.id.et_option)).setText("整理好的方程式");
        post.findViewById(R.id.toolbar_save).performClick();
        Backend.idleUntil(post::isFinishing);

        // Queries the backend's getArticle endpoint directly by title. The logo field must point
        // at the file host, which shows that the image survived both the cancel and the refused
        // first save.
        String body = "{\"title\":\"" + title + "\",\"start\":\"1\"}";
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + Backend.server().port() + "/v1/getArticle")
                .post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), body)).build()).execute()) {
            assertTrue(r.body().string().contains("\"logo\":\"http://files.example/"));
        }
    }

    @Test
    public void postChecksTitleAndContent() throws Exception {
        ReleaseTieActivity post = Robolectric.buildActivity(ReleaseTieActivity.class).setup().get();
        post.findViewById(R.id.toolbar_save).performClick();
        // An empty title is refused at once with a toast, with no wait for any reply.
        assertEquals("标题为空", ShadowToast.getTextOfLatestToast());
        // Drains the main looper between the two taps, so work left over from the first tap cannot
        // affect the second check.
        idle();
        ((EditText) post.findViewById(R.id.et_title)).setText("标题");
        post.findViewById(R.id.toolbar_save).performClick();
        assertEquals("内容为空", ShadowToast.getTextOfLatestToast());
        Backend.settle();
        // Both checks refuse before saving, so the screen must still be open after Backend.settle.
        assertFalse(post.isFinishing());
    }

    @Test
    public void myForumListsMyPosts() throws Exception {
        String title = "我的帖子" + System.nanoTime();
        String token = (String) new SharedHelper(RuntimeEnvironment.getApplication()).readId().get("token");
        String body = "{\"img\":\"null\",\"access_token\":\"" + token + "\",\"content\":\"内容\",\"title\":\"" + title + "\",\"cate_id\":\"1\"}";
        // Posts the same way postMine does, so this thread is the demo account's newest and must
        // be the first row.
        new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + Backend.server().port() + "/v1/add")
                .post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), body)).build()).execute().close();

        MyForumActivity a = Robolectric.buildActivity(MyForumActivity.class).setup().get();
        View list = a.findViewById(R.id.rec_forum);
        Backend.idleUntil(() -> titles(list).size() > 0);
        assertEquals(title, titles(list).get(0));
        // With rows present, img_gone must stay hidden.
        assertEquals(View.GONE, a.findViewById(R.id.img_gone).getVisibility());
    }
}
