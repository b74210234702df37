/*
 * Checks SharedHelper's stored session: readId's defaults when nothing has been saved, the values
 * saveToken stores, and that clear brings the defaults back.
 */
package com.callero.youdao.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedHelperTest {

    @Test
    public void guestDefaultsThenSavedTokenThenCleared() {
        Context context = RuntimeEnvironment.getApplication();
        SharedHelper helper = new SharedHelper(context);
        // With nothing saved, token and phone read as empty strings and tokenTime as 0L.
        Map<String, Object> guest = helper.readId();
        assertEquals("", guest.get("token"));
        assertEquals("", guest.get("phone"));
        assertEquals(0L, (long) guest.get("tokenTime"));

        helper.saveToken("abc", "13800000000", 1234567890123L);
        // A second SharedHelper reads the saved values, so they are kept in storage that the
        // instances share rather than in the object.
        Map<String, Object> saved = new SharedHelper(context).readId();
        assertEquals("abc", saved.get("token"));
        assertEquals("13800000000", saved.get("phone"));
        assertEquals(1234567890123L, (long) saved.get("tokenTime"));

        helper.clear();
        assertEquals("", helper.readId().get("token"));
        assertEquals(0L, (long) helper.readId().get("tokenTime"));
    }
}
