/*
 * Stores BBStoryTip records as Gson JSON in SQLite, with bid, tipId and tempVer columns copied
 * from the tip and set to 0 when null. update, deleteTip and queryTip all select by bid alone;
 * tipId and tempVer are stored but used in no where clause here. The table is kept on upgrade only
 * when oldVersion equals newVersion, otherwise it is dropped and recreated empty.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.timelinetip.BBStoryTip;
import com.google.gson.Gson;

public class BBStoryTipDao extends BaseDao {
	public static final String   TABLE_NAME = "TbBBStoryTip";
	public static final String   TABLE_SCHEMA = "(id INTEGER primary key autoincrement, "
																		+ "bid LONG, "
																		+ "tipId LONG, "
																		+ "tempVer INTEGER, "
																		+ "data TEXT )";
	private static BBStoryTipDao sInstance = null;
	
	public static BBStoryTipDao Instance() {
		if (null == sInstance) {
			sInstance = new BBStoryTipDao();
		}
		return sInstance;
	}
	
	private BBStoryTipDao() {
	}
	
	public void onCreate(SQLiteDatabase db) {
		createTable(db, TABLE_NAME, TABLE_SCHEMA);
	}
	
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		int version = oldVersion;
		boolean needRecreate = true;
		if (version == newVersion) needRecreate = false;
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
			BBStoryTip obj = (BBStoryTip) object;
			// Each nullable field is stored as 0 when absent.
			values.put("bid", obj.getBid() == null ? 0 : obj.getBid());
			values.put("tipId", obj.getTipId() == null ? 0 : obj.getTipId());
			values.put("tempVer", obj.getTemplateVersion() == null ? 0 : obj.getTemplateVersion());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized int insert(BBStoryTip obj) {
		return insertObj(TABLE_NAME, obj);
	}
	
	public synchronized int update(BBStoryTip obj) {
		// Every row with this bid is overwritten with the same record.
		return update(TABLE_NAME, "bid=" + obj.getBid(), null, obj);
	}
	
	public synchronized void deleteAll() {
		deleteAll(TABLE_NAME);
	}
	
	public synchronized int deleteTip(long bid) {
		return delete(TABLE_NAME, "bid=" + bid, null);
	}
	
	public synchronized BBStoryTip queryTip(long bid) {
		// Selects by bid only, returning a single tip for it.
		return query(TABLE_NAME, "bid=" + bid, null, null, BBStoryTip.class);
	}
}
