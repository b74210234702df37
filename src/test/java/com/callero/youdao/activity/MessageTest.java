/*
 * Robolectric tests of the notification, feedback and customer-service screens, each run with the
 * demo account signed in on the local backend. MyInfoActivity lists notifications, loads further
 * pages with SmartRefreshLayout and deletes a notification on long press. MyMailboxActivity sends
 * feedback, and the me tab of MainActivity dials customer service. title lays the list out before
 * it reads a row, so that the row exists as a child.
 */
package com.callero.youdao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;
import com.callero.youdao.Backend;
import com.callero.youdao.MainActivity;
import com.callero.youdao.R;
import com.callero.youdao.utils.SharedHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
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
public class MessageTest {
    /**
     * One application instance serves both the login in setUp and the token checks in the tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.server();
        Backend.loginDemo(app);
    }

    @After
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(RecyclerView list, int row) {
        // The measure and layout pass binds the rows; without it, getChildAt can be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void notificationsListAndLaterPageSaysNoMore() throws Exception {
        MyInfoActivity activity = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rl_coll);
        Backend.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        assertFalse(title(list, 0).isEmpty());
        ((SmartRefreshLayout) activity.findViewById(R.id.srl)).autoLoadmore();
        // The later page has nothing to add, so the screen must show the 没有数据喽 toast.
        Backend.idleUntil(() -> "没有数据喽".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void notificationsWithAnExpiredTokenRenewItAndList() throws Exception {
        // The token is both unknown to the server and past its time. The list must still load, and
        // the stored value must be replaced.
        new SharedHelper(app).saveToken("expired", Backend.DEMO_PHONE, 1L);
        MyInfoActivity activity = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rl_coll);
        Backend.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        assertFalse("expired".equals(new SharedHelper(app).readId().get("token")));
    }

    @Test
    public void longPressConfirmDeletesTheNotification() throws Exception {
        MyInfoActivity activity = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rl_coll);
        Backend.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        int before = list.getAdapter().getItemCount();
        String gone = title(list, 0);
        // A long press opens a confirm dialog, and button1 is its positive button.
        list.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Waits for both the success toast and a count one lower, then checks that none of the
        // remaining rows carries the deleted title.
        Backend.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())
                && list.getAdapter().getItemCount() == before - 1);
        for (int i = 0; i < before - 1; i++) {
            assertFalse(gone.equals(title(list, i)));
        }
    }

    @Test
    public void feedbackIsSentAndTheScreenCloses() throws Exception {
        MyMailboxActivity activity = Robolectric.buildActivity(MyMailboxActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_option)).setText("希望增加夜间模式");
        activity.findViewById(R.id.btn_commit).performClick();
        // The screen closes once the server accepts the feedback, and the thanks toast is checked
        // after that.
        Backend.idleUntil(activity::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFeedbackIsRefused() {
        MyMailboxActivity activity = Robolectric.buildActivity(MyMailboxActivity.class).setup().get();
        // Empty text is refused at once with a toast, and the screen stays open.
        activity.findViewById(R.id.btn_commit).performClick();
        assertEquals("请输入您的建议或问题", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void customerServiceFromTheMeTabDials() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.rb_me).performClick();
        // Drains the looper so that the me tab is shown before its customer-service row is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.rl_my_customer).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only fills in the tel: number in the dialler; no call is placed.
        assertTrue(dial.getData().toString().startsWith("tel:"));
    }
}
