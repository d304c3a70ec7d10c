/*
 * Caches UserData objects in the table TbUser as Gson JSON, keyed by a uid column taken from
 * getUID. insert, update, delete and query go through BaseDao helpers, and the last three select
 * rows by uid.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.uc.dto.UserData;
import com.google.gson.Gson;

public class UserDao extends BaseDao {
	private static UserDao instance;
	
	public static UserDao Instance() {
		if(instance == null) {
			instance = new UserDao();
		}
		return instance;
	}
	
	private UserDao() {		
	}
	
	public static final String TABLE_NAME = "TbUser";
	public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, uid INTEGER, data TEXT )";
	
	public void onCreate(SQLiteDatabase db) {
		createTable(db, TABLE_NAME, TABLE_SCHEMA);
	}
	
	/**
	 * Any oldVersion of 9 or above is mapped to 82 and kept; only versions 1 to 8 have the table
	 * dropped and recreated.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		int newVer = oldVersion;
		if (oldVersion >= 9) {
			newVer = 82;
		}
		if (newVer != 82) {
			dropTable(db, TABLE_NAME);
			onCreate(db);
		}
	}

	/**
	 * The JSON is put before the uid, so if the cast to UserData fails, the row still carries data
	 * but has no uid.
	 */
	@Override
	public void objectToContentValues(Object obj, ContentValues values) {
		try {
			Gson gson = GsonUtil.createGson();
			values.put("data", gson.toJson(obj));
			values.put("uid", ((UserData)obj).getUID());
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized int insert(UserData ud) {
		return insertObj(TABLE_NAME, ud);
	}
	
	public synchronized int update(UserData ud) {
		// Every row with this uid is updated; the uid column has no unique constraint, so nothing
		// limits it to one row.
		String where = "uid=" + ud.getUID();
		return update(TABLE_NAME, where, null, ud);
	}
	
	public synchronized void delete(long uid) {
		String where = "uid=" + uid;
		delete(TABLE_NAME, where, null);
	}
	
	public synchronized void deleteAll() {
		deleteAll(TABLE_NAME);
	}
	
	/**
	 * Returns the UserData stored for the uid, by way of BaseDao.query.
	 */
	public synchronized UserData query(long uid) {
		String where = "uid=" + uid;
		return query(TABLE_NAME, where, null, null, UserData.class);
	}
}
