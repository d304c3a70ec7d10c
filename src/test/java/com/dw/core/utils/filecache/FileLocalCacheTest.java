/*
 * Saves entries to a FileLocalCache rooted in a temporary folder and reads them back: an array
 * stored as JSON, a Java-serialized list, a missing key, a class mismatch and a deleted key, the
 * last three giving null.
 */
package com.dw.core.utils.filecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileLocalCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void jsonAndSerializedCachesReadBackOrGiveNull() throws Exception {
        // TemporaryFolder removes the folder after each test, so no entries carry over.
        FileLocalCache cache = new FileLocalCache(tmp.newFolder("cache"));
        cache.saveJsonObjCache("json", new int[]{1, 2});
        assertEquals(2, cache.readJsonObjCache("json", int[].class)[1]);
        assertNull(cache.readCache("missing"));

        ArrayList<String> list = new ArrayList<>();
        list.add("a");
        cache.saveObjCache("obj", list);
        // ArrayList is Serializable, so saveObjCache can store it whole.
        assertEquals(list, cache.readObjCache("obj", ArrayList.class));
        // a stored object of another class reads as null
        assertNull(cache.readObjCache("obj", String.class));
        cache.delete("obj");
        assertNull(cache.readObjCache("obj", ArrayList.class));
    }
}
