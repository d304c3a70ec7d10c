/*
 * Caches mall addresses in one SQLite table. Each row stores the whole address as Gson JSON in the
 * data column and copies its id into the aid column, so single rows can be found, updated or
 * deleted by id. A single lazily created instance serves all callers, and its public data methods
 * are synchronized on it, so those calls run one at a time. Reads and writes go through BaseDao,
 * which this class supplies with the table name and the row conversion.
 */
package com.dw.btime.mall.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.mall.MallAddress;
import com.google.gson.Gson;

import java.util.ArrayList;

public class MallAddressDao extends BaseDao {
    public static final String TABLE_NAME = "TbMallAddress";

    public static final String TABLE_SCHEMA =
            "(id INTEGER primary key autoincrement, aid LONG, data TEXT )";
    private final static String _DATA = "data";
    private final static String _AID = "aid";
    private static MallAddressDao instance;

    public static MallAddressDao Instance() {
        if (instance == null) {
            instance = new MallAddressDao();
        }
        return instance;
    }

    private MallAddressDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Any schema version change drops the table and recreates it empty, so cached addresses are
     * discarded rather than migrated.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(obj);
            values.put(_DATA, json);
            // The cast comes after data is filled, so a non-MallAddress object leaves values with
            // JSON but no aid; the exception is printed and swallowed.
            MallAddress address = (MallAddress) obj;
            // A missing id is stored as 0, so such rows are the ones matched by queryAddress(0).
            if (address.getId() != null)
                values.put(_AID, address.getId());
            else
                values.put(_AID, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertAddresses(ArrayList<MallAddress> addresss) {
        return insertList(TABLE_NAME, addresss);
    }

    public synchronized int insertAddress(MallAddress address) {
        return insertObj(TABLE_NAME, address);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized ArrayList<MallAddress> queryAddresses() {
        ArrayList<MallAddress> addresss = queryList(TABLE_NAME, null, null, null, null, MallAddress.class);
        return addresss;
    }

    public synchronized MallAddress queryAddress(long id) {
        String selection = _AID + "=" + id;
        MallAddress address = query(TABLE_NAME, selection, null, null, MallAddress.class);
        return address;
    }

    public synchronized int updateAddress(MallAddress address) {
        String selection = _AID + "=" + address.getId();
        return update(TABLE_NAME, selection, null, address);
    }

    public synchronized void deleteAddress(long id) {
        String selection = _AID + "=" + id;
        delete(TABLE_NAME, selection, null);
    }

}
