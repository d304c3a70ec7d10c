/*
 * Keeps AdOverlay records in SQLite as Gson JSON, with aid and modetype columns used to pick them
 * out. Rows can be selected or deleted for one modetype, for every modetype except one, or looked
 * up by aid alone. On upgrade the table is kept only when oldVersion equals newVersion; any other
 * pair drops and recreates it empty. One lazily created instance is shared; the writes and
 * query(aid) are synchronized, while the three list queries are not.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.AdOverlay;
import com.google.gson.Gson;

import java.util.List;

/**
 * 用于存放各类广告浮层类型
 *
 */
public class AdScreenOverlayDao extends BaseDao {
	public static final String   TABLE_NAME = "TbAdScreenOverlay";
	/**
	 * data holds the full JSON; aid and modetype are copies used in where clauses.
	 */
	public static final String   TABLE_SCHEMA = "(id INTEGER primary key autoincrement, "
																		+ "aid INTEGER, "
																		+ "modetype INTEGER, "
																		+ "data TEXT )";
	private static AdScreenOverlayDao sInstance = null;
	
	public static AdScreenOverlayDao Instance() {
		if (null == sInstance) {
			sInstance = new AdScreenOverlayDao();
		}
		return sInstance;
	}
	
	private AdScreenOverlayDao() {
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
			AdOverlay obj = (AdOverlay) object;
			Gson gson = GsonUtil.createGson();
			values.put("data", gson.toJson(object));
			// Null aid or type are stored as 0.
			values.put("aid", obj.getAid() == null ? 0 : obj.getAid());
			values.put("modetype", obj.getType() == null ? 0 : obj.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized int insert(AdOverlay obj) {
		return insertObj(TABLE_NAME, obj);
	}
	
	public synchronized int update(AdOverlay obj) {
		// A row must match both aid and modetype; the count from the inherited update is returned.
		return update(TABLE_NAME, "aid=" + obj.getAid() + " AND modetype=" + obj.getType(), null, obj);
	}
	
	public List<AdOverlay> queryList() {
		// queryList is called with no where clause, so every overlay of every type is returned.
		return (List<AdOverlay>)queryList(TABLE_NAME, null, null, null, null, AdOverlay.class);
	}
	
	public List<AdOverlay> queryListByType(int type) {
		return (List<AdOverlay>)queryList(TABLE_NAME, "modetype = " + type, null, null, null, AdOverlay.class);
	}
	
	public List<AdOverlay> queryListWithoutType(int type) {
		// The complement of queryListByType for the same type.
		return (List<AdOverlay>)queryList(TABLE_NAME, "modetype != " + type, null, null, null, AdOverlay.class);
	}
	
	public synchronized int insertList(List<AdOverlay> list) {
		return insertList(TABLE_NAME, list);
	}
	
	/**
	 * 删除当前类型的所有元素
	 * @param type
	 * @return
	 */
	public synchronized int deleteByType(int type) {
		return delete(TABLE_NAME, "modetype = " + type, null);
	}
	
	/**
	 * 删除除传递参数类型外的所有元素
	 * @param type
	 * @return
	 */
	public synchronized int deleteWithoutTye(int type) {
		// Leaves only the rows of the given type in the table.
		return delete(TABLE_NAME, "modetype != " + type, null);
	}
	
	public synchronized void deleteAll() {
		deleteAll(TABLE_NAME);
	}
	
	public synchronized AdOverlay query(int aid) {
		// Matches on aid only, regardless of modetype.
		return query(TABLE_NAME, "aid=" + aid, null, null, AdOverlay.class);
	}
}
