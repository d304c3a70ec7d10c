/*
 * Stores pages of ActivityStatis records as Gson JSON in SQLite, grouped by bid and by a timeseg
 * key that computeTimeseg derives from a page index and max. Query, delete and insert all compute
 * the key the same way, so deleteAll with an index and max removes exactly the rows insert stored
 * for that pair. insert builds every row first and then writes the batch in one transaction.
 * onUpgrade migrates version 9 in place by adding the timeseg column and recreates tables older
 * than that.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.activity.ActivityStatis;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ActivityStatisDao extends BaseDao {
	public static final String				TABLE_NAME				= "TbActivityStatis";
	public static final String				TABLE_SCHEMA			= "(id INTEGER primary key autoincrement, "
																			+ "bid INTEGER, "
																			+ "timeseg INTEGER, "
																			+ "data TEXT )";

	private static ActivityStatisDao	sInstance					= null;

	public static ActivityStatisDao Instance() {
		if (sInstance == null) {
			sInstance = new ActivityStatisDao();
		}

		return sInstance;
	}

	private ActivityStatisDao() {
	}

	public void onCreate(SQLiteDatabase db) {
		createTable(db, TABLE_NAME, TABLE_SCHEMA);
	}

	/**
	 * Version 9 gains the timeseg column and is then treated as 10; below 9 the table is dropped
	 * and recreated; 10 and above are kept. If the ALTER fails, version stays 9, so the table is
	 * dropped and rebuilt instead.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		int version = oldVersion;
		boolean needRecreate = true;
		if (version >= 9) {
			if (version == 9) {
				db.beginTransaction();
				try {
					db.execSQL("ALTER TABLE "
							+ TABLE_NAME
							+ " ADD COLUMN timeseg INTEGER NOT NULL DEFAULT 0;");
					db.setTransactionSuccessful();
					version = 10;
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
		}
		if (version >= 10) {
			needRecreate = false;
		}
		if (needRecreate) {
			dropTable(db, TABLE_NAME);
			onCreate(db);
		}
	}

	@Override
	public void objectToContentValues(Object object, ContentValues values) {
		try {
			Gson gson = GsonUtil.createGson();
			values.put("data", gson.toJson(object));
			ActivityStatis statis = (ActivityStatis) object;
			// timeseg is not set here; insert adds it after this call.
			values.put("bid", statis.getBid());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only rows whose stored key equals the one computed from index and max are returned, in no
	 * set order.
	 */
	public synchronized ArrayList<ActivityStatis> queryStatisList(long bid,int index,int max) {
		int timeseg = computeTimeseg(index, max);
		return queryList(TABLE_NAME,
				"bid=" + bid+" AND timeseg="+timeseg, null, null, null, ActivityStatis.class);
	}
	
	/**
	 * Distinct from deletaAll below: this removes one bid and page key only.
	 */
	public synchronized void deleteAll(long bid,int index,int max) {
		int timeseg = computeTimeseg(index, max);
		delete(TABLE_NAME, "bid=" + bid + " AND timeseg=" + timeseg, null);
	}

	public synchronized int insert(List<ActivityStatis> list,int index,int max) {
		if (list == null) {
			return 0;
		}

		int count = list.size();
		// Computed once, so every row of the batch shares the same key.
		int timeseg = computeTimeseg(index, max);

		ContentValues contentValues[] = new ContentValues[count];
		for (int i = 0; i < count; i++) {
			ContentValues values = new ContentValues();
			objectToContentValues(list.get(i), values);
			values.put("timeseg", timeseg);
			contentValues[i] = values;
		}

		count = 0;
		SQLiteDatabase db = getDB();
		try {
			db.beginTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		try {
			for (int i = 0; i < contentValues.length; i++) {
				if (db.insert(TABLE_NAME, null, contentValues[i]) >= 0) {
					count++;
				} else {
					// a failed insert rolls back the whole batch
					return 0;
				}
			}
			// Reached only when every insert returned a row id of 0 or more.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return count;
	}
	
	/**
	 * Clears the whole table for every bid.
	 */
	public synchronized void deletaAll() {
		deleteAll(TABLE_NAME);
	}
	
	/**
	 * With max 0 the key is just index; otherwise index times 100 plus max, e.g. index 3 and max
	 * 20 give 320.
	 */
	private int computeTimeseg(int index,int max) {
		int timeseg = index;
		if(max != 0){
			timeseg =  index * 100 + max;
		}
		return timeseg;
	}
}
