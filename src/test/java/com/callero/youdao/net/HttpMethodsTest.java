/*
 * Calls HttpMethods against the server that Backend starts and checks what reaches the onNext
 * listener of each ProgressSubscriber. A bare Activity built in setUp serves as the subscribers'
 * Activity. Answers arrive after the call returns, so each one is caught in an AtomicReference and
 * awaited through Backend.idleUntil before any assert.
 */
package com.callero.youdao.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import com.callero.youdao.Backend;
import com.callero.youdao.bean.ForumBean;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpMethodsTest {
    private Activity activity;

    @Before
    public void setUp() {
        Backend.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static RequestBody json(String s) {
        // Wraps a JSON string as a UTF-8 JSON request body for the HttpMethods calls below.
        return RequestBody.create(MediaType.parse("application/json;charset=utf-8"), s);
    }

    @Test
    public void issuedTokenIsAcceptedAndAnUnknownOneReachesOnNextWithItsError() throws Exception {
        AtomicReference<BaseBean> token = new AtomicReference<>();
        // Asks for a token for the demo phone; a good answer has error 0, an access token and a
        // non-zero expiry.
        HttpMethods.getInstance().accessToken(new ProgressSubscriber<>(
                (SubscriberOnNextListener<BaseBean>) token::set, activity, false), Backend.DEMO_PHONE, "secret");
        Backend.idleUntil(() -> token.get() != null);
        assertEquals(0, token.get().getError());
        assertNotNull(token.get().getAccess_token());
        assertNotEquals(0, token.get().getExpires());

        AtomicReference<BaseBean> ok = new AtomicReference<>();
        // The issued token is accepted by getYu: error 0 and data present.
        HttpMethods.getInstance().getYu(new ProgressSubscriber<>((SubscriberOnNextListener<BaseBean>) ok::set, activity, false),
                json("{\"access_token\":\"" + token.get().getAccess_token() + "\"}"));
        Backend.idleUntil(() -> ok.get() != null);
        assertEquals(0, ok.get().getError());
        assertNotNull(ok.get().getData());

        AtomicReference<BaseBean> refused = new AtomicReference<>();
        // An unknown token still reaches onNext rather than an error path, carrying a non-zero
        // error and a message.
        HttpMethods.getInstance().getYu(new ProgressSubscriber<>((SubscriberOnNextListener<BaseBean>) refused::set, activity, false),
                json("{\"access_token\":\"nobody\"}"));
        Backend.idleUntil(() -> refused.get() != null);
        assertNotEquals(0, refused.get().getError());
        assertNotNull(refused.get().getMessage());
    }

    @Test
    public void aPagePastTheEndHasNoData() throws Exception {
        AtomicReference<BaseBean<List<ForumBean>>> first = new AtomicReference<>();
        AtomicReference<BaseBean<List<ForumBean>>> past = new AtomicReference<>();
        // Page 1 and page 99 of category 1 are requested together and then awaited together.
        HttpMethods.getInstance().getArticle(new ProgressSubscriber<>(
                (SubscriberOnNextListener<BaseBean<List<ForumBean>>>) first::set, activity, false),
                json("{\"cate_id\":\"1\",\"title\":\"\",\"start\":\"1\"}"));
        HttpMethods.getInstance().getArticle(new ProgressSubscriber<>(
                (SubscriberOnNextListener<BaseBean<List<ForumBean>>>) past::set, activity, false),
                json("{\"cate_id\":\"1\",\"title\":\"\",\"start\":\"99\"}"));
        Backend.idleUntil(() -> first.get() != null && past.get() != null);
        assertEquals(0, first.get().getError());
        assertNotEquals(0, first.get().getData().size());
        // Past the last page, data is null rather than an empty list.
        assertNull(past.get().getData());
    }
}
