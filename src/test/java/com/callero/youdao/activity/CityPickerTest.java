/*
 * Walks the home tab's city picker against the Backend server: a province row starts CityActivity
 * with the province id, the city row tapped there returns its id and name, and the province passes
 * that result back to MainActivity. Robolectric does not chain activities, so each started intent
 * is read with shadowOf and each result is delivered by hand with receiveResult. AreaActivity is
 * built directly from extras and checked on its own. tapRow picks rows by their label and is
 * shared by both tests.
 */
package com.callero.youdao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.callero.youdao.Backend;
import com.callero.youdao.MainActivity;
import com.callero.youdao.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The home tab's city, picked through ProvinceActivity and CityActivity. */
@RunWith(RobolectricTestRunner.class)
public class CityPickerTest {

    @Before
    public void setUp() {
        Backend.server();
    }

    @After
    public void idle() {
        // Runs queued main-looper work so it does not spill into the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the list's rows and taps the one showing {@code name}. */
    static void tapRow(Activity a, String name) throws Exception {
        RecyclerView list = a.findViewById(R.id.rec_all);
        // Only rows that are laid out are searched, so a matching row scrolled out of view is not
        // found and an AssertionError is thrown.
        Backend.idleUntil(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_name);
            if (name.equals(t.getText().toString())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void pickedCityShowsOnTheHomeTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_city).performClick();
        IntentForResult toProvince = shadowOf(main).getNextStartedActivityForResult();
        Activity province = Robolectric.buildActivity(ProvinceActivity.class, toProvince.intent).setup().get();
        tapRow(province, "广东");

        IntentForResult toCity = shadowOf(province).getNextStartedActivityForResult();
        // The province's id goes forward as a String extra, and its name becomes CityActivity's
        // title.
        assertEquals("44", toCity.intent.getStringExtra("id"));
        Activity city = Robolectric.buildActivity(CityActivity.class, toCity.intent).setup().get();
        assertEquals("广东", ((TextView) city.findViewById(R.id.toolbar_title)).getText().toString());
        tapRow(city, "深圳市");
        assertEquals(1, shadowOf(city).getResultCode());

        // The city's result, delivered by hand, makes the province finish with code 1 and the same
        // extras; the id comes back as an int, 4403 here, although it was sent forward as a
        // String.
        shadowOf(province).receiveResult(toCity.intent, 1, shadowOf(city).getResultIntent());
        assertEquals(1, shadowOf(province).getResultCode());
        Intent picked = shadowOf(province).getResultIntent();
        assertEquals(4403, picked.getIntExtra("id", 0));

        // Delivering the province's result to MainActivity changes tv_city to the picked city's
        // name.
        shadowOf(main).receiveResult(toProvince.intent, 1, picked);
        assertEquals("深圳市", ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
    }

    @Test
    public void areaPickerListsTheCitysAreasAndHandsThePickBack() throws Exception {
        // Built directly with a String id and a title, as CityActivity would start it.
        Activity area = Robolectric.buildActivity(AreaActivity.class,
                new Intent().putExtra("id", "4401").putExtra("title", "广州市")).setup().get();
        assertEquals("广州市", ((TextView) area.findViewById(R.id.toolbar_title)).getText().toString());
        tapRow(area, "天河区");
        assertTrue(area.isFinishing());
        assertEquals(1, shadowOf(area).getResultCode());
        // As with cities, the picked area's id comes back as an int extra, 440106 for this row.
        assertEquals(440106, shadowOf(area).getResultIntent().getIntExtra("id", 0));
        assertEquals("天河区", shadowOf(area).getResultIntent().getStringExtra("name"));
    }
}
