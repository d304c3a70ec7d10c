/*
 * Deprecated manager that trims the history list stored under key 0. When that list has more than
 * 20 entries, all of them are deleted and the first 19 are inserted again.
 */
package com.dw.btime.engine;

import android.content.Context;

import com.dw.btime.config.BaseMgr;
import com.dw.btime.engine.dao.HistoryDao;

import java.util.List;

@Deprecated
public class FirstTimeMgr extends BaseMgr {

	public FirstTimeMgr(Context context) {
		super("RPC-FirstTimeMgr");
	}

	public void deleteFtHistory(){
		List<String> firstTimeHistoryList = HistoryDao.Instance().queryAllList(0);
		if(firstTimeHistoryList != null && firstTimeHistoryList.size() > 20){
			HistoryDao.Instance().delete(0);
			List<String> ftHistory = firstTimeHistoryList.subList(0, 19);
			HistoryDao.Instance().insertList(ftHistory, 0);
		}
	}
}
