/*
 * Operations a logging backend offers: configuration of URL, user, channel and version, switches
 * for debug output and upload, sending or storing parameter maps, cleanup, and teardown.
 */
package com.dw.loghub.log;

import java.util.Map;

public interface LogController {
    void setUrlPath(String urlPath, boolean utf8Encode);

    void setUserAccount(String userId, String userName);

    void setChannel(String channel);

    void setAppVersion(String version, int versionCode);

    void turnOnDebugLog();

    void turnOffDebugLog();

    void turnOnUpload();

    void turnOffUpload();

    void clearExpiredData(boolean upLoad);

    void checkSaveToDb(boolean save);

    void sendLog(Map<String, String> params);

    void sendLogToDB(Map<String, String> params);

    void clearAllLog();

    void startUploadTask();

    void destroy();

    void debugInfo();
}
