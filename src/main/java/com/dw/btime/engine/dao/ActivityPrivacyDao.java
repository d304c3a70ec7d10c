/*
 * Caches ActivityViewRange records in SQLite as Gson JSON, with rangeid, uid, bid, status and
 * updateTime columns for lookups. objectToContentValues turns every null field into 0, and update
 * builds its where clause with the same 0 defaults, so a record missing an id still matches the
 * row it was stored as. Single rows are addressed by the rangeid, bid and uid triple, while
 * queryRanges returns every range for one bid and uid pair. One lazily created instance is shared
 * and the data methods are synchronized.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityPrivacyDao extends BaseDao {
	public static final String TABLE_NAME = "TbActivityPrivacy";
	/**
	 * Key columns are copied out of the JSON in data so rows can be filtered without parsing it.
	 */
	public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, "
																		+ "rangeid LONG, "
																		+ "uid LONG, "
																		+ "bid LONG, "
																		+ "status INTEGER, "
																		+ "updateTime LONG, "
																		+ "data TEXT )";
	private static ActivityPrivacyDao sInstance = null;

	public static ActivityPrivacyDao Instance() {
		if (sInstance == null) {
			sInstance = new ActivityPrivacyDao();
		}

		return sInstance;
	}

	private ActivityPrivacyDao() {
	}

	public void onCreate(SQLiteDatabase db) {
		createTable(db, TABLE_NAME, TABLE_SCHEMA);
	}

	/**
	 * Tables from versions below 48 are dropped and recreated empty; newer ones keep their rows.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		boolean needRecreate = true;
		if (oldVersion >= 48)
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

			// Each nullable field below is stored as 0 when absent, the same default update and
			// the query methods rely on.
			ActivityViewRange alarm = (ActivityViewRange) object;
			if (alarm.getId() != null) {
				values.put("rangeid", alarm.getId());
			} else {
				values.put("rangeid", 0);
			}
			if (alarm.getUid() != null) {
				values.put("uid", alarm.getUid());
			} else {
				values.put("uid", 0);
			}
			if (alarm.getBid() != null) {
				values.put("bid", alarm.getBid());
			} else {
				values.put("bid", 0);
			}
			if(alarm.getStatus() != null){
				values.put("status", alarm.getStatus());
			}else{
				values.put("status", 0);
			}
			
			// Stored as epoch milliseconds from Date.getTime, or 0 when there is no time.
			Date time = alarm.getUpdateTime();
			if (time == null) {
				values.put("updateTime", 0);
			} else {
				values.put("updateTime", time.getTime());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delegates to the inherited batch insert, which converts each element through
	 * objectToContentValues.
	 */
	public synchronized int insertList(List<ActivityViewRange> list) {
		return insertList(TABLE_NAME, list);
	}

	public synchronized int insert(ActivityViewRange range) {
		return insertObj(TABLE_NAME, range);
	}

	public synchronized void deleteAll() {
		deleteAll(TABLE_NAME);
	}
	/**
	 * All three keys must match; rangeId is an int here, matching the int that update derives from
	 * the record id.
	 */
	public synchronized  ActivityViewRange queryRangeById(int rangeId, long bid,long uid) {
		return query(TABLE_NAME, "rangeid="+rangeId + " AND bid="+bid+" AND uid="+uid, null, null, ActivityViewRange.class);
	}

	public synchronized  ArrayList<ActivityViewRange> queryRanges(long bid,long uid) {
		return queryList(TABLE_NAME, "bid="+bid+" AND uid="+uid, null, null, null, ActivityViewRange.class);
	}

	public synchronized void delete(long bid,long uid, long rangeId) {
		delete(TABLE_NAME, "rangeid="+rangeId + " AND bid="+bid+" AND uid="+uid, null);
	}

	/**
	 * For a null range every key stays 0, so the where clause becomes rangeid=0 AND bid=0 AND
	 * uid=0.
	 */
	public synchronized int update(ActivityViewRange range) {
		long bid = 0;
		long uid = 0;
		int rangeId = 0;
		if (range != null) {
			if (range.getId() != null) {
				// Narrowed with intValue so the clause uses the same int form as queryRangeById.
				rangeId = range.getId().intValue();
			}
			if (range.getUid() != null) {
				uid = range.getUid();
			}
			if (range.getBid() != null) {
				bid = range.getBid();
			}
		}
		int count = update(TABLE_NAME, "rangeid="+rangeId + " AND bid="+bid+" AND uid="+uid, null, range);
		return count;
	}

}
