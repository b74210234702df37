/*
 * Robolectric tests of the invite screens for the demo account, which setUp signs in on the local
 * backend. MyFriendsActivity shows the account's invite code and its QR image. MyYaoActivity shows
 * the invited friends and the reward records in two tab fragments. friends waits until the code
 * has been filled in. rows finds a tab's list and lays it out by hand, so that text can read its
 * rows.
 */
package com.callero.youdao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;
import com.callero.youdao.Backend;
import com.callero.youdao.R;
import com.callero.youdao.fragment.CashDetialsFragment;
import com.callero.youdao.fragment.InvitationRecoardFragment;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    @Before
    public void setUp() throws Exception {
        Backend.server();
        Backend.loginDemo(RuntimeEnvironment.getApplication());
    }

    @After
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MyFriendsActivity friends() throws Exception {
        MyFriendsActivity activity = Robolectric.buildActivity(MyFriendsActivity.class).setup().get();
        TextView code = activity.findViewById(R.id.tv_yaoqingma);
        // The label starts as the bare 邀请码： prefix, so any extra character means the code from the
        // server has been filled in.
        Backend.idleUntil(() -> code.getText().length() > "邀请码：".length());
        return activity;
    }

    private static RecyclerView rows(MyYaoActivity activity, Class<? extends Fragment> page) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                RecyclerView list = f.getView().findViewById(R.id.rl_coll);
                // A measure and a 1000×4000 layout pass make the list bind its rows; without this,
                // getChildAt can return null for a tab's list.
                list.measure(0, 0);
                list.layout(0, 0, 1000, 4000);
                return list;
            }
        }
        throw new AssertionError(page);
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void myInviteCodeAndItsQrImage() throws Exception {
        MyFriendsActivity activity = friends();
        assertEquals("邀请码：YD8888", ((TextView) activity.findViewById(R.id.tv_yaoqingma)).getText().toString());
        // The image view's tag holds its image-loading request. Its private model field is read by
        // reflection to get the address that the request loads.
        Object request = activity.findViewById(R.id.iv_zxing).getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        assertEquals("http://img.server.example/qrcode/YD8888.png", model.get(request));
    }

    @Test
    public void friendRegisteredWithMyCodeShowsInTheInvitationRecords() throws Exception {
        MyFriendsActivity friends = friends();
        // substring(4) drops the four-character 邀请码： prefix and leaves the bare code.
        String code = ((TextView) friends.findViewById(R.id.tv_yaoqingma)).getText().toString().substring(4);
        // Builds an 11-digit number from 139 and the last 8 digits of the current time, so each
        // run registers a new phone.
        String phone = String.format("139%08d", System.currentTimeMillis() % 100000000L);
        RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        ((EditText) reg.findViewById(R.id.et_reg_mobile)).setText(phone);
        reg.findViewById(R.id.btn_reg_code).performClick();
        // The code has to be issued by the backend for this phone before it can be typed in.
        Backend.idleUntil(() -> Backend.server().codeFor(phone) != null);
        ((EditText) reg.findViewById(R.id.et_reg_code)).setText(Backend.server().codeFor(phone));
        ((EditText) reg.findViewById(R.id.et_reg_pwd)).setText("654321");
        ((EditText) reg.findViewById(R.id.et_reg_confirm)).setText("654321");
        ((EditText) reg.findViewById(R.id.et_yaoqing)).setText(code);
        // Drains the looper so that the field changes are handled before the register tap.
        shadowOf(Looper.getMainLooper()).idle();
        reg.findViewById(R.id.btn_agree_reg).performClick();
        Backend.idleUntil(reg::isFinishing);

        friends.findViewById(R.id.tv_yaoqing).performClick();
        assertEquals(MyYaoActivity.class.getName(), shadowOf(friends).getNextStartedActivity().getComponent().getClassName());
        // The activity that tv_yaoqing started is only checked by class; a fresh MyYaoActivity is
        // built in its place.
        MyYaoActivity yao = Robolectric.buildActivity(MyYaoActivity.class).setup().get();
        TextView person = yao.findViewById(R.id.tv_person);
        // tv_person leaves 0 once the invite count has loaded.
        Backend.idleUntil(() -> !"0".equals(person.getText().toString()) && rows(yao, CashDetialsFragment.class).getChildCount() > 0);
        RecyclerView invited = rows(yao, CashDetialsFragment.class);
        // The friend's phone shows masked as its first 3 digits, four stars and its last 4, still
        // 11 characters in all.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(invited, 0, R.id.tv_name));

        ((TabLayout) yao.findViewById(R.id.tab_layout)).getTabAt(1).select();
        Backend.idleUntil(() -> rows(yao, InvitationRecoardFragment.class).getChildCount() > 0);
        // The second tab's first record must show an amount with exactly two decimals.
        assertTrue(text(rows(yao, InvitationRecoardFragment.class), 0, R.id.tv_price).matches("\\d+\\.\\d\\d"));
    }
}
