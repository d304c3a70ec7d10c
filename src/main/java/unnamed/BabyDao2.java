package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.baby.dto.BabyData;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The babies of BabyDataMgr: one row per baby, keyed by bid, the baby kept as JSON in "data".
 * The table is created on first use, so no database version step has to list it.
 */
public class BabyDao2 extends BaseDao {
    public static final String TABLE_NAME = "TbBabyV2";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, bid LONG, data TEXT)";

    private static BabyDao2 instance;
    private boolean tableReady;

    public static synchronized BabyDao2 getInstance() {
        if (instance == null) {
            instance = new BabyDao2();
        }
        return instance;
    }

    private BabyDao2() {
    }

    private synchronized void ensureTable() {
        if (tableReady) {
            return;
        }
        SQLiteDatabase db = getDB();
        if (db != null) {
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " " + TABLE_SCHEMA);
                tableReady = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        BabyData baby = (BabyData) obj;
        values.put("bid", baby.getBID() == null ? 0L : baby.getBID());
        values.put("data", GsonUtil.createGson().toJson(baby));
    }

    public synchronized void deleteAll() {
        ensureTable();
        deleteAll(TABLE_NAME);
    }

    public synchronized int deleteBaby(long bid) {
        ensureTable();
        return delete(TABLE_NAME, "bid=?", new String[]{String.valueOf(bid)});
    }

    public synchronized int insertBaby(BabyData baby) {
        ensureTable();
        return insertObj(TABLE_NAME, baby);
    }

    public synchronized int insertBabyList(List<BabyData> list) {
        ensureTable();
        return insertList(TABLE_NAME, list);
    }

    /** Rows changed; 0 when the baby has no row yet (the caller then inserts it). */
    public synchronized int updateBaby(BabyData baby) {
        if (baby == null || baby.getBID() == null) {
            return 0;
        }
        ensureTable();
        return update(TABLE_NAME, "bid=?", new String[]{String.valueOf(baby.getBID())}, baby);
    }

    public synchronized BabyData queryBaby(long bid) {
        ensureTable();
        return query(TABLE_NAME, "bid=?", new String[]{String.valueOf(bid)}, null, BabyData.class);
    }

    public synchronized ArrayList<BabyData> queryBabyList() {
        ensureTable();
        return queryList(TABLE_NAME, null, null, "id ASC", null, BabyData.class); // BaseDao takes the order in its 4th place
    }
}
