/*
 * Checks the shared Gson from GsonUtil. createGson returns one instance, dates are written as
 * epoch millis, byte arrays as one-line Base64, and HTML characters are left unescaped.
 * convertJsonToObj returns null instead of throwing on malformed JSON, for both its Class and Type
 * overloads.
 */
package com.dw.core.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GsonUtilTest {

    /**
     * Fields are written in declaration order, which the exact JSON string below relies on.
     */
    static class Holder {
        Date time;
        byte[] data;
        String text;
    }

    @Test
    public void datesTravelAsMillisAndBytesAsOneLineBase64() {
        Gson gson = GsonUtil.createGson();
        // The same object comes back on each call, not a fresh Gson.
        assertSame(gson, GsonUtil.createGson());

        Holder h = new Holder();
        h.time = new Date(1234567890123L);
        // The byte -1 is 0xFF, so the four bytes encode to "AQID/w==".
        h.data = new byte[]{1, 2, 3, -1};
        h.text = "<a&b>";
        String json = gson.toJson(h);
        // html is not escaped
        assertEquals("{\"time\":1234567890123,\"data\":\"AQID/w==\",\"text\":\"<a&b>\"}", json);

        Holder back = GsonUtil.convertJsonToObj(json, Holder.class);
        assertEquals(h.time, back.time);
        assertArrayEquals(h.data, back.data);

        // long byte arrays stay on one line (NO_WRAP)
        assertFalse(gson.toJson(new byte[200]).contains("\n"));
    }

    @Test
    public void malformedInputGivesNull() {
        assertNull(GsonUtil.convertJsonToObj("{\"text\":", Holder.class));
        // a non-numeric date is a parse error, not a crash
        assertNull(GsonUtil.convertJsonToObj("{\"time\":\"yesterday\"}", Holder.class));
        // the Type overload follows the same rule
        assertNull(GsonUtil.convertJsonToObj("[1,", new TypeToken<List<Integer>>() {}.getType()));
        // The anonymous TypeToken subclass keeps the generic List<Integer> type for the Type
        // overload.
        List<Integer> ok = GsonUtil.convertJsonToObj("[1,2]", new TypeToken<List<Integer>>() {}.getType());
        assertEquals(2, ok.get(1).intValue());
    }
}
