/*
 * Caches ActivityTag lists per bid as Gson JSON rows in SQLite. insertList stores the bid in an
 * instance field before the inherited batch insert, and objectToContentValues copies that field
 * into every row, so the bid column follows the last insertList call. Queries and deletes select
 * by bid; the table is rebuilt on upgrades from versions below 75.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.activity.ActivityTag;
import com.google.gson.Gson;

import java.util.List;

public class ActivityTagDao extends BaseDao {
	public static final String	TABLE_NAME		= "TbActivityTag";
	/**
	 * id is INTEGER primary key without autoincrement and objectToContentValues never sets it, so
	 * SQLite assigns it as the rowid.
	 */
	public static final String	TABLE_SCHEMA	= "(id INTEGER primary key, "
														+ "bid LONG, "
														+ "data TEXT )";
	/**
	 * Shared between insertList and objectToContentValues; it must be set before rows are
	 * converted.
	 */
	private long				bid;
	private static ActivityTagDao sInstance;

	public static ActivityTagDao Instance() {
		if (sInstance == null) {
			sInstance = new ActivityTagDao();
		}
		return sInstance;
	}

	private ActivityTagDao() {
	}

	public void onCreate(SQLiteDatabase db) {
		createTable(db, TABLE_NAME, TABLE_SCHEMA);
	}

	/**
	 * Versions below 75 lose the table and get an empty one; 75 and above keep it.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		int version = oldVersion;
		boolean needRecreate = true;
		if (version >= 75)
			needRecreate = false;

		if (needRecreate) {
			dropTable(db, TABLE_NAME);
			onCreate(db);
		}
	}

	@Override
	public void objectToContentValues(Object object, ContentValues values) {
		values.put("bid", bid);
		Gson gson = GsonUtil.createGson();
		values.put("data", gson.toJson(object));
	}

	public synchronized int insertList(long bid, List<ActivityTag> list) {
		this.bid = bid;
		return insertList(TABLE_NAME, list);
	}

	public synchronized List<ActivityTag> queryList(long bid) {
		// Built as raw SQL; bid is a long, so it is concatenated as a plain number.
		String querySql = "SELECT * FROM " + TABLE_NAME + " WHERE bid=" + bid;
		return queryList(querySql, ActivityTag.class);
	}

	public synchronized int delete(long bid) {
		return delete(TABLE_NAME, "bid=" + bid, null);
	}

	public synchronized void deleteAll() {
		deleteAll(TABLE_NAME);
	}
}
