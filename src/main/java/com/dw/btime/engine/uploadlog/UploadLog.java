/*
 * Collects the result of each upload step for one upload and reports them together as a single
 * JSON string. Steps are added under a lock into a lazily created map that keeps insertion order,
 * and send turns that map into JSON before logging it in debug builds and passing it to LogUtils.
 */
package com.dw.btime.engine.uploadlog;

import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.utils.LogUtils;
import com.dw.btime.util.Utils;

import java.util.LinkedHashMap;

public class UploadLog {
    /**
     * Re-putting an existing step overwrites its text but keeps its first position in the JSON.
     */
    public LinkedHashMap<String, String> stepInfoMap;
    private final Object lock = new Object();

    public void putStepInfo(String step, String stepInfo) {
        // Null steps or texts are dropped, so the map never holds nulls.
        if (step == null) {
            return;
        }
        if (stepInfo == null) {
            return;
        }

        synchronized (lock) {
            if (stepInfoMap == null) {
                stepInfoMap = new LinkedHashMap<>();
            }

            stepInfoMap.put(step, stepInfo);
        }
    }

    public void send() {
        String uploadLog;
        synchronized (lock) {
            // Nothing is reported if no step was ever recorded.
            if (stepInfoMap == null) {
                return;
            }

            // The JSON is built inside the lock so a concurrent put cannot change the map during
            // the walk, and the report itself runs outside the lock.
            uploadLog = GsonUtil.createGson().toJson(stepInfoMap);
        }

        if (Utils.DEBUG) {
            BTLog.i("UploadLog", uploadLog);
        }

        // 上报上传日志至服务端
        LogUtils.sendUploadLogToServer(uploadLog);
    }
}
