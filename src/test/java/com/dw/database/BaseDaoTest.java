/*
 * Tests BaseDao through BBStoryTemplateDao and BBStoryDataDao on Robolectric's SQLite. Before each
 * test, a reflective reset clears DatabaseHelper's static instance so the helper is rebuilt, and
 * then every template row is deleted. The tests cover single and list inserts, lookups by id and
 * by bounds, the return values of update and delete, and rows written straight through getDB that
 * cannot be read back as objects.
 */
package com.dw.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.dranoria.bbstory.dao.BBStoryDataDao;
import com.dranoria.bbstory.dao.BBStoryTemplateDao;
import com.dranoria.bbstory.dto.bbstory.BBStoryDataRes;
import com.dranoria.bbstory.dto.bbstory.TemplateInfo;
import com.dranoria.bbstory.helper.DatabaseHelper;
import com.dw.btime.base_library.base.life.LifeApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * BaseDao through the bbstory DAOs, which keep their rows in bbstory.db on Robolectric's SQLite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LifeApplication.class)
public class BaseDaoTest {
    private final BBStoryTemplateDao dao = BBStoryTemplateDao.Instance();

    @Before
    public void freshDatabase() throws Exception {
        // DatabaseHelper is a process singleton; drop the one left by an earlier test's application
        Field f = DatabaseHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        // A null receiver is used because the field is static.
        f.set(null, null);
        // Runs after the reset, so it clears rows through a freshly built helper.
        dao.deleteAll();
    }

    /**
     * Boxed parameters let a test store null version and counts.
     */
    private static TemplateInfo template(Long id, String name, Integer version, Integer min, Integer max) {
        TemplateInfo t = new TemplateInfo();
        t.setTmpId(id);
        t.setName(name);
        t.setVersion(version);
        t.setMinFileCount(min);
        t.setMaxFileCount(max);
        return t;
    }

    @Test
    public void insertQueryUpdateDelete() {
        assertEquals(1, dao.insertTemplateInfo(template(7L, "a", 2, 1, 9)));
        // A null template inserts nothing and reports 0 rather than throwing.
        assertEquals(0, dao.insertTemplateInfo(null));
        assertEquals("a", dao.queryTemplateInfo(7).getName());
        assertNull(dao.queryTemplateInfo(99));

        // update rewrites the columns the DAO puts, here including the JSON data
        assertEquals(1, dao.updateTemplateInfo(template(7L, "b", 2, 1, 9)));
        assertEquals("b", dao.queryTemplateInfo(7).getName());
        // Id 8 was never stored, so update changes no row and does not insert one.
        assertEquals(0, dao.updateTemplateInfo(template(8L, "c", 2, 1, 9)));

        // delete reports 1 for "some rows", not the count; deleteAll gives the count
        BBStoryDataDao data = BBStoryDataDao.Instance();
        data.deleteAll();
        // Two rows share id 5, yet the delete below still reports 1.
        data.insertBBStoryData(5, new BBStoryDataRes());
        data.insertBBStoryData(5, new BBStoryDataRes());
        assertEquals(1, data.deleteBBStoryData(5));
        assertNull(data.queryBBStoryData(5));
        assertEquals(0, data.deleteBBStoryData(5));
        // Only template 7 remains at this point, so the count is 1.
        assertEquals(1, dao.deleteAll());
    }

    @Test
    public void listInsertIsAllOrNothing() {
        List<TemplateInfo> withNull = new ArrayList<>(Arrays.asList(
                template(1L, "x", 1, 1, 3), null, template(2L, "y", 1, 1, 3)));
        // The null in the middle rejects the whole list, including the row before it, so the table
        // stays empty.
        assertEquals(0, dao.insertTemplateInfoList(withNull));
        assertTrue(dao.queryTemplateInfoList(Integer.MAX_VALUE).isEmpty());

        assertEquals(3, dao.insertTemplateInfoList(Arrays.asList(
                template(1L, "x", 1, 3, 9), template(2L, "y", 5, 5, 5), template(3L, "z", null, null, null))));
        // bounds are inclusive; null counts and version never match a real query
        assertEquals(2, dao.queryTemplateInfoList(5, 5).size());
        assertEquals(1, dao.queryTemplateInfoList(4, 5).size());
        assertEquals(2, dao.queryTemplateInfoList(5).size());
        // Integer.MAX_VALUE returns all three rows, z included, even though its version and counts
        // are null.
        assertEquals(3, dao.queryTemplateInfoList(Integer.MAX_VALUE).size());
    }

    @Test
    public void unreadableRowsAreSkipped() {
        dao.insertTemplateInfo(template(1L, "ok", 1, 1, 1));
        // These rows bypass the DAO's own writes: one has a data value that does not read back as
        // a TemplateInfo, and the next has no data column at all.
        ContentValues bad = new ContentValues();
        bad.put("tmpId", 2L);
        bad.put("version", 1);
        bad.put("data", "[1]");
        dao.getDB().insert(BBStoryTemplateDao.TABLE_NAME, null, bad);
        ContentValues noData = new ContentValues();
        noData.put("tmpId", 3L);
        noData.put("version", 1);
        dao.getDB().insert(BBStoryTemplateDao.TABLE_NAME, null, noData);

        // The list read skips both bad rows instead of failing, keeping only "ok".
        List<TemplateInfo> list = dao.queryTemplateInfoList(1);
        assertEquals(1, list.size());
        assertEquals("ok", list.get(0).getName());
        // A single lookup of an unreadable row gives null, not an exception.
        assertNull(dao.queryTemplateInfo(2));
        assertNull(dao.queryTemplateInfo(3));
    }
}
