package com.dw.loghub.impl;

import com.dw.loghub.DebugLogger;
import com.dw.loghub.data.LogHubDao;

/**
 * 删除数据库中超过7天的日志
 */
public class ClearExpiredTask implements Runnable {
    private static final long EXPIRED_TIME = 7L * 24 * 60 * 60 * 1000;

    @Override
    public void run() {
        int count = LogHubDao.Instance().delete(System.currentTimeMillis() - EXPIRED_TIME);
        DebugLogger.d("ClearExpiredTask", "clear expired logs: " + count);
    }
}
