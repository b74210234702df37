/*
 * Robolectric tests of the institution search screen, which is opened with a city name and a city
 * id as extras and runs against the local backend. choose opens a filter pop-up, either the area
 * filter rl_1 or the sort filter rl_3, and taps one of its rows by index. names reads the visible
 * rows' tv_name in order, so a list comparison checks the sort as well as the content. The
 * distance order depends on the static MainActivity coordinates, which one test overrides and
 * restores in a finally block.
 */
package com.callero.youdao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.callero.youdao.Backend;
import com.callero.youdao.MainActivity;
import com.callero.youdao.R;
import com.callero.youdao.utils.SharedHelper;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Institutions of the home tab's city, searched by keyword, area and rating. */
@RunWith(RobolectricTestRunner.class)
public class InstitutionTest {

    @Before
    public void setUp() {
        // Only the server is started here; the one test that needs a token signs in itself.
        Backend.server();
    }

    @After
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the attached children in display order, so an equality check also tests the sort.
     */
    static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return out;
    }

    /** Opens a filter pop-up and taps its {@code i}-th entry. */
    static void choose(Activity a, int filter, int i) throws Exception {
        a.findViewById(filter).performClick();
        // The list is taken from the latest pop-up window the application recorded, so the pop-up
        // must have been opened by the click just before.
        RecyclerView rows = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.spinner_list);
        // The options can arrive after the pop-up opens, so this waits until row i exists.
        Backend.idleUntil(() -> rows.getChildCount() > i);
        rows.getChildAt(i).performClick();
    }

    @Test
    public void searchByAreaRatingAndKeyword() throws Exception {
        Intent intent = new Intent().putExtra("city", "北京市").putExtra("id", "1101");
        Activity a = Robolectric.buildActivity(SearchOzActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.rec_all);
        // Unfiltered, this city lists three institutions.
        Backend.idleUntil(() -> list.getChildCount() == 3);

        choose(a, R.id.rl_3, 0);
        // Sort option 0 orders by rating, highest first, and tv_3 takes the option's label.
        Backend.idleUntil(() -> names(list).equals(List.of("海淀启明教育", "朝阳博文学堂", "东城育才书院")));
        assertEquals("好评最多", ((TextView) a.findViewById(R.id.tv_3)).getText().toString());

        choose(a, R.id.rl_1, 1);
        // Area option 1 narrows the list to the single institution in 朝阳区.
        Backend.idleUntil(() -> names(list).equals(List.of("朝阳博文学堂")));
        assertEquals("朝阳区", ((TextView) a.findViewById(R.id.tv_1)).getText().toString());

        EditText search = a.findViewById(R.id.et_search);
        search.setText("启明");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // 启明 matches 海淀启明教育, but that institution is outside the chosen area, so the list empties:
        // filters combine rather than reset.
        Backend.idleUntil(() -> a.findViewById(R.id.img_gone).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void secondSortOptionLeavesTheRatingSort() throws Exception {
        // Keeps the static coordinates so that the finally block can restore them for other tests.
        double lat = MainActivity.latitude, lon = MainActivity.longitude;
        MainActivity.latitude = 39.9289; // at 东城育才书院
        MainActivity.longitude = 116.4160;
        try {
            Intent intent = new Intent().putExtra("city", "北京市").putExtra("id", "1101");
            Activity a = Robolectric.buildActivity(SearchOzActivity.class, intent).setup().get();
            RecyclerView list = a.findViewById(R.id.rec_all);
            List<String> nearest = List.of("东城育才书院", "朝阳博文学堂", "海淀启明教育");
            // With the location set at 东城育才书院, the default order is nearest first.
            Backend.idleUntil(() -> names(list).equals(nearest));
            choose(a, R.id.rl_3, 0);
            Backend.idleUntil(() -> names(list).equals(List.of("海淀启明教育", "朝阳博文学堂", "东城育才书院")));
            // Option 1 must bring back the distance order and leave the rating sort.
            choose(a, R.id.rl_3, 1);
            Backend.idleUntil(() -> names(list).equals(nearest));
        } finally {
            MainActivity.latitude = lat;
            MainActivity.longitude = lon;
        }
    }

    @Test
    public void expiredTokenTapOpensTheInstitutionOnceRenewed() throws Exception {
        Backend.loginDemo(RuntimeEnvironment.getApplication());
        SharedHelper prefs = new SharedHelper(RuntimeEnvironment.getApplication());
        // Keeps the saved token but sets its time to 1, so the screen has to renew it before
        // opening anything.
        prefs.saveToken((String) prefs.readId().get("token"), Backend.DEMO_PHONE, 1L);
        Intent intent = new Intent().putExtra("city", "北京市").putExtra("id", "1101");
        Activity a = Robolectric.buildActivity(SearchOzActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.rec_all);
        Backend.idleUntil(() -> list.getChildCount() == 3);
        list.getChildAt(0).performClick();
        // The tap itself must open nothing; the page opens only after the renewal finishes.
        assertNull(shadowOf(a).getNextStartedActivity());
        Backend.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        String url = shadowOf(a).getNextStartedActivity().getStringExtra("url");
        // The url must be https and must carry the schoolDetail path, school_id and the
        // access_token.
        assertTrue(url, url != null && url.startsWith("https://") && url.contains("v1/schoolDetail?school_id=") && url.contains("&access_token="));
    }
}
