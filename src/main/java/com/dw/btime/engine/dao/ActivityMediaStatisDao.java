/*
 * Persists ActivityStatis records in a SQLite table as Gson JSON, alongside bid, type and timeseg
 * columns used for filtering and ordering. The type is not part of the record: insert and update
 * first store it in an instance field, and objectToContentValues then writes that field into each
 * row. insert builds all rows first and then writes them in one transaction. Reads return the rows
 * for one bid and type, newest timeseg first. One lazily created instance is shared, and its data
 * methods are synchronized on it.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.activity.ActivityStatis;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ActivityMediaStatisDao extends BaseDao {
	public static final String					TABLE_NAME				= "TbActivityMediaStatis";
	/**
	 * The data column holds the full JSON record; bid, type and timeseg exist only so rows can be
	 * selected and sorted without parsing JSON.
	 */
	public static final String					TABLE_SCHEMA			= "(id INTEGER primary key autoincrement, "
																			+ "bid INTEGER, "
																			+ "type INTEGER, "
																			+ "timeseg INTEGER, "
																			+ "data TEXT )";
	/**
	 * Created on first call to Instance without locking.
	 */
	private static ActivityMediaStatisDao	sInstance					= null;

	public static ActivityMediaStatisDao Instance() {
		if (sInstance == null) {
			sInstance = new ActivityMediaStatisDao();
		}

		return sInstance;
	}

	/**
	 * Set by insert and update just before rows are built, and read by objectToContentValues, so
	 * it must hold the intended type before any row is converted.
	 */
	private int type;
	private ActivityMediaStatisDao() {
	}

	public void onCreate(SQLiteDatabase db) {
		createTable(db, TABLE_NAME, TABLE_SCHEMA);
	}

	/**
	 * Tables from database versions below 22 are dropped and recreated empty; from 22 on, existing
	 * rows are kept.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		boolean needRecreate = true;
		if (oldVersion >= 22)
			needRecreate = false;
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
			values.put("bid", statis.getBid());
			// Taken from the instance field, not from the record.
			values.put("type", type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sorting by timeseg descending puts rows with the latest date first; rows stored with timeseg
	 * 0 come last.
	 */
	public synchronized ArrayList<ActivityStatis> queryStatisList(long bid,
			int type) {
		return queryList(TABLE_NAME,
				"bid=" + bid+" AND type="+type, null, "timeseg desc", null, ActivityStatis.class);
	}

	public synchronized void deleteByType(long bid, int type) {
		delete(TABLE_NAME, "bid=" + bid + " AND type=" + type, null);
	}

	public synchronized int insert(int type,List<ActivityStatis> list) {
		if (list == null) {
			return 0;
		}

		int count = list.size();
		// Must be assigned before objectToContentValues runs in the loop below.
		this.type = type;
		ContentValues contentValues[] = new ContentValues[count];
		for (int i = 0; i < count; i++) {
			ContentValues values = new ContentValues();
			objectToContentValues(list.get(i), values);
			// A record without a date gets timeseg 0, which update also uses as its default when
			// matching.
			if (list.get(i).getDate() != null) {
				values.put("timeseg", Integer.toString(list.get(i).getDate()));
			} else {
				values.put("timeseg", 0);
			}
			contentValues[i] = values;
		}

		// From here count means rows actually inserted, not list size.
		count = 0;
		SQLiteDatabase db = getDB();
		try {
			db.beginTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			// If the transaction cannot start, nothing is written and 0 is returned.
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

	public synchronized int update(int type, ActivityStatis statis) {

		// Defaults to 0 like insert does for a null date, so a dateless record still matches its
		// stored row.
		int timeseg = 0;
		if (statis.getDate() != null) {
			timeseg = statis.getDate();
		}
		this.type = type;
		// The row must match bid, timeseg and type together; the result of the inherited update is
		// returned as is.
		int ret = update(TABLE_NAME, "bid = " + statis.getBid() + " AND timeseg = " + timeseg+" AND type="+type, null,
				statis);

		return ret;
	}
	public synchronized void deletaAll() {
		deleteAll(TABLE_NAME);
	}

}
