package com.dw.btime.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The wrapping rules of PwdMaker. The asserts hold for any native dcp5b64E/dcp5b64D that are
 * inverse to each other; none of them looks at the encoded text itself.
 * GraphicsMode NATIVE as in AppStartTest: libpolicy can be loaded by one sandbox class loader only
 * per JVM, so this test must run in the same sandbox as the app's start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class PwdMakerTest {
    private static final String RANDOM = "0123456789";
    private static final String KEY = "key";

    @Test
    public void emptyInputGivesNull() {
        assertNull(PwdMaker.encode(null, RANDOM, KEY));
        assertNull(PwdMaker.encode("", RANDOM, KEY));
        assertNull(PwdMaker.encode("pwd", "", KEY));
        assertNull(PwdMaker.encode("pwd", RANDOM, null));
        assertNull(PwdMaker.decode("", RANDOM, KEY));
        assertNull(PwdMaker.decode("code", null, KEY));
        assertNull(PwdMaker.decode("code", RANDOM, ""));
    }

    @Test
    public void decodeNeedsTheSameSlicesOfRandomStr() {
        String code = PwdMaker.encode("secret", RANDOM, KEY);
        assertEquals("secret", PwdMaker.decode(code, RANDOM, KEY));
        // a 10-char randomStr wraps the text in chars 0-1 and 6-7
        assertEquals("secret", PwdMaker.decode(PwdMaker.dcp5b64E("01secret67", KEY), RANDOM, KEY));
        // other slices: mismatch gives null
        assertNull(PwdMaker.decode(code, "abcdefghij", KEY));
        assertNull(PwdMaker.decode(PwdMaker.dcp5b64E("secret", KEY), RANDOM, KEY));
    }
}
