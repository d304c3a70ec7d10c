/*
 * Routes every LogController call either to a remote QbbLogAidlInterface stub, when one is set, or
 * to the in-process QBBMainLog singleton when it is not. Each method reads the stub field into a
 * local once, so the null check and the call use the same reference even if updateStub runs in
 * between. Exceptions thrown by the stub are printed and swallowed, and that call is not retried
 * on mainLog. The target can be swapped at any time through updateStub, and destroy also unbinds
 * the hub service when a stub is present.
 */
package com.dw.loghub.impl;

import android.content.Context;

import com.dw.loghub.QbbLogAidlInterface;
import com.dw.loghub.log.LogController;

import java.util.Map;

public class QbbLogDelegate implements LogController {
    /**
     * Remote target; while it is null every call goes to mainLog instead.
     */
    private QbbLogAidlInterface aidlInterface;
    /**
     * Local fallback, taken from QBBMainLog.getInstance() in both constructors and never
     * reassigned afterwards.
     */
    private QBBMainLog mainLog;

    public QbbLogDelegate() {
        this.mainLog = QBBMainLog.getInstance();
    }

    /**
     * mainLog is set here too, so calls fall back to it once updateStub(null) drops the stub.
     */
    public QbbLogDelegate(QbbLogAidlInterface aidlInterface) {
        this.aidlInterface = aidlInterface;
        this.mainLog = QBBMainLog.getInstance();
    }

    /**
     * Passing null sends all later calls to mainLog, and passing a stub sends them remote. Calls
     * already past their local read keep the old target.
     */
    public void updateStub(QbbLogAidlInterface aidlInterface) {
        this.aidlInterface = aidlInterface;
    }

    /**
     * Not part of LogController. The Context is used only on the local path: the stub receives
     * just account and key, passed to its initWithAppId.
     */
    void initLog(Context context, String account, String key) {
        QbbLogAidlInterface stub = this.aidlInterface;
        if (stub != null) {
            try {
                stub.initWithAppId(account, key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mainLog.initWithAppId(context, account, key);
        }
    }

    @Override
    public void setUrlPath(String urlPath, boolean utf8Encode) {
        QbbLogAidlInterface stub = this.aidlInterface;
        if (stub != null) {
            try {
                stub.setUrlPath(urlPath, utf8Encode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mainLog.setUrlPath(urlPath, utf8Encode);
        }
    }

    @Override
    public void setUserAccount(String userId, String userName) {
        QbbLogAidlInterface stub = this.aidlInterface;
        if (stub != null) {
            try {
                stub.setUserAccount(userId, userName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mainLog.setUserAccount(userId, userName);
        }
    }

    @Override
    public void setChannel(String channel) {
        QbbLogAidlInterface stub = this.aidlInterface;
        if (stub != null) {
            try {
                stub.setChannel(channel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mainLog.setChannel(channel);
        }
    }

    @Override
    public void setAppVersion(String version, int versionCode) {
        QbbLogAidlInterface stub = this.aidlInterface;
        if (stub != null) {
            try {
                stub.setAppVersion(version, versionCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mainLog.setAppVersion(version, versionCode);
        }
    }

    @Override
    public void turnOnDebugLog() {
        QbbLogAidlInterface stub = this.aidlInterface;
        if (stub != null) {
            try {
                stub.turnOnDebugLog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mainLog.turnOnDebugLog();
        }
    }

    @Override
    public void turnOffDebugLog() {
        QbbLogAidlInterface stub = this.aidlInterface;
        if (stub != null) {
            try {
                stub.turnOffDebugLog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mainLog.turnOffDebugLog();
        }
    }

    @Override
    public void turnOnUpload() {
        QbbLogAidlInterface stub = this.aidlInterface;
        if (stub != null) {
            try {
                stub.turnOnUpload();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mainLog.turnOnUpload();
        }
    }

    @Override
    public void turnOffUpload() {
        QbbLogAidlInterface stub = this.aidlInterface;
        if (stub != null) {
            try {
                stub.turnOffUpload();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mainLog.turnOffUpload();
        }
    }

    @Override
    public void clearExpiredData(boolean clearAll) {
        QbbLogAidlInterface stub = this.aidlInterface;
        if (stub != null) {
            try {
                stub.clearExpiredData(clearAll);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mainLog.clearExpiredData(clearAll);
        }
    }

    @Override
    public void checkSaveToDb(boolean toDb) {
        QbbLogAidlInterface stub = this.aidlInterface;
        if (stub != null) {
            try {
                stub.checkSaveToDb(toDb);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mainLog.checkSaveToDb(toDb);
        }
    }

    /**
     * The same params map goes to whichever target is active, and nothing is returned to the
     * caller in either case.
     */
    @Override
    public void sendLog(Map<String, String> params) {
        QbbLogAidlInterface stub = this.aidlInterface;
        if (stub != null) {
            try {
                stub.sendLog(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mainLog.sendLog(params);
        }
    }

    @Override
    public void sendLogToDB(Map<String, String> params) {
        QbbLogAidlInterface stub = this.aidlInterface;
        if (stub != null) {
            try {
                stub.sendLogToDB(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mainLog.sendLogToDB(params);
        }
    }

    @Override
    public void clearAllLog() {
        QbbLogAidlInterface stub = this.aidlInterface;
        if (stub != null) {
            try {
                stub.clearAllLog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mainLog.clearAllLog();
        }
    }

    @Override
    public void startUploadTask() {
        QbbLogAidlInterface stub = this.aidlInterface;
        if (stub != null) {
            try {
                stub.startUploadTask();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mainLog.startUploadTask();
        }
    }


    /**
     * With a stub, the hub service is unbound first and destroy is sent to the stub after that.
     * mainLog.destroy runs only when no stub is set. The field is not cleared, so later calls
     * still go to the stub until updateStub(null).
     */
    @Override
    public void destroy() {
        if (aidlInterface != null) {
            QbbLogHub.unBindService();
            try {
                aidlInterface.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mainLog.destroy();
        }
    }

    @Override
    public void debugInfo() {
        QbbLogAidlInterface stub = this.aidlInterface;
        if (stub != null) {
            try {
                stub.debugInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mainLog.debugInfo();
        }
    }
}
