/*
 * Checks ConfigSp's defaults, bounds and key removal by reading the MMKV store it writes to
 * directly. Before each test, MMKV is initialized for the Robolectric application, the
 * "config_file" store is wiped, and ConfigSp's static instance field is reset by reflection. The
 * next getInstance then builds a new object instead of reusing in-memory values left by an earlier
 * test. Each test calls ConfigSp's setters and getters and compares them with the raw keys in the
 * store.
 */
package com.dw.btime.config.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.dw.btime.dto.remind.UserRemindConfig;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * ConfigSp's rules over its MMKV store "config_file".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigSpTest {
    private MMKV store;
    private ConfigSp sp;

    @Before
    public void freshStore() throws Exception {
        MMKV.initialize(RuntimeEnvironment.getApplication());
        // The id must be the store ConfigSp writes to, or the raw reads and the apply below would
        // touch a different file than the one ConfigSp sees.
        store = MMKV.mmkvWithID("config_file");
        // clearAll comes before the instance is recreated, so the new ConfigSp starts from an
        // empty store and not from values a previous test wrote.
        store.clearAll();
        // ConfigSp is a process singleton with in-memory copies; start each test from a new one
        Field f = ConfigSp.class.getDeclaredField("instance");
        f.setAccessible(true);
        // Nulling the static field only drops the cached object; getInstance on the next line is
        // what builds the fresh one the test uses.
        f.set(null, null);
        sp = ConfigSp.getInstance();
    }

    @Test
    public void numbersGetDefaultsAndBounds() {
        assertEquals(128, sp.getFileBlockSize());
        assertEquals(3 * 60 * 1000, sp.getMaxVideoDuration());
        assertEquals(3000000L, sp.getMaxPhotoSize());

        // 64 is below the lower bound, so the stored value is raised to 128 rather than kept at
        // 64.
        sp.setFileBlockSize(64);
        assertEquals(128, store.getInt("config_file_block_size", 0));
        // 2048 is above the upper bound and is cut to 1024; the getter and the raw key both show
        // the cut value.
        sp.setFileBlockSize(2048);
        assertEquals(1024, sp.getFileBlockSize());
        assertEquals(1024, store.getInt("config_file_block_size", 0));

        // a non-positive keyboard height never replaces a stored one
        sp.setKeyBoardHeight(500);
        sp.setKeyBoardHeight(0);
        assertEquals(500, sp.getKeyBoardHeight());
        assertEquals(500, store.getInt("key_keyboard_height", 0));
    }

    @Test
    public void emptyValuesRemoveTheStoredKey() {
        sp.setPushChannels(Arrays.asList(1, 2));
        assertTrue(store.contains("key_push_channels"));
        // An empty list counts as empty too, not only null: the key is deleted instead of being
        // stored as an empty value.
        sp.setPushChannels(new ArrayList<Integer>());
        assertFalse(store.contains("key_push_channels"));

        sp.setUserRemindConfig(new UserRemindConfig());
        assertTrue(store.contains("user_remind_config"));
        sp.setUserRemindConfig(null);
        assertFalse(store.contains("user_remind_config"));
        assertNull(sp.getUserRemindConfig());

        // stored text that doesn't parse reads as null
        store.edit().putString("key_video_config", "{bad").apply();
        // The bad text is written straight into the store, past ConfigSp, so this getter has to
        // parse it itself and falls back to null instead of throwing.
        assertNull(sp.getVideoBitrateList());
    }

    @Test
    public void overlayTimesPassUntilSetAndAfterClear() {
        assertTrue(sp.isOverlayInShowTime());
        assertTrue(sp.isAdOverlayRequestTime());
        // Both setters record the current moment, so right after them neither the show window nor
        // the request window has passed.
        sp.setAdOverlayLastShowTime();
        sp.setAdOverlayLastRequestTime();
        assertFalse(sp.isOverlayInShowTime());
        assertFalse(sp.isAdOverlayRequestTime());
        // clear drops both recorded times, so both checks pass again as they did on the empty
        // store.
        sp.clear();
        assertTrue(sp.isOverlayInShowTime());
        assertTrue(sp.isAdOverlayRequestTime());
    }
}
