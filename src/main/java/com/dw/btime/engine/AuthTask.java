/*
 * Runs device authentication with retries. Each start launches an AuthThread for the key-exchange
 * flow, and each failed attempt sleeps 500 ms and calls start again. Once retryCount passes 3, a
 * single legacy POST to /auth runs instead. isRunning checks authThread and pendingRequest so that
 * attempts do not overlap. Progress text collects in the static mLog, which uploadErrorLog sends
 * to analytics only after the legacy path has set needUploadErrorLog.
 */
package com.dw.btime.engine;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.BTDeviceInfoUtils;
import com.dw.btime.dto.auth.AuthRes;

import java.util.HashMap;

public class AuthTask {

    public static final String MSG_AUTH_RET = "msg_auth_ret";
    private final CloudCommand cloudCommand;
    private final OnAuthResultCallback resultCallback;
    private AuthThread authThread;
    /**
     * Request id of the legacy /auth call while it is outstanding; zero means none, and
     * afterResponse sets it back to zero.
     */
    private int pendingRequest = 0;
    /**
     * Counts attempts since construction or reset. It is not cleared on success, so later starts
     * keep counting from the old value unless reset is called first.
     */
    private int retryCount;
    /**
     * Static, so every AuthTask shares it; only startLegacyAuth sets it and only reset clears it.
     */
    public static boolean needUploadErrorLog = false;

    /**
     * Sends the buffered log and then empties it. The flag stays set, so a later call uploads
     * whatever has been appended since.
     */
    public static void uploadErrorLog() {
        if (needUploadErrorLog) {
            HashMap<String, String> params = new HashMap<>();
            params.put("log", mLog.toString());
            AliAnalytics.logDev("Login", "NewAuthFail", params);
            mLog.setLength(0);
        }
    }

    public AuthTask(CloudCommand cloudCommand, OnAuthResultCallback resultCallback) {
        this.cloudCommand = cloudCommand;
        this.resultCallback = resultCallback;
        // Replaces the shared static log, dropping any text from an earlier instance.
        mLog = new StringBuilder();
    }

    public void reset() {
        retryCount = 0;
        needUploadErrorLog = false;
        mLog = new StringBuilder();
    }

    public void start() {
        appendLog("AuthTask start");
        start(false);
    }

    /**
     * Does nothing while an attempt is running. Trace after reset: calls one to three use
     * AuthThread; if all three fail, the fourth call sees retryCount 4 and runs the legacy flow.
     */
    public void start(boolean forceLegacy) {
        if (!isRunning()) {
            retryCount++;
            if (forceLegacy || retryCount > 3) {
                appendLog("执行老Auth流程");
                BTLog.i("newAuth", "执行老Auth流程");
                startLegacyAuth();
            } else {
                appendLog("当前尝试次数：" + retryCount);
                BTLog.i("newAuth", "当前尝试次数：" + retryCount);
                authThread = new AuthThread(cloudCommand, new OnAuthResultCallback() {
                    @Override
                    public void onResult(final int rc, final AuthRes result, final String msg) {
                        // Cleared first so that isRunning is false when the retry below calls
                        // start; without this the retry would be skipped.
                        authThread = null;
                        // A result with rc 0 still counts as a failure unless its result code is
                        // OK and it carries a non-empty token.
                        if (rc == 0 && result != null
                                && result.isResultCodeOK() && !TextUtils.isEmpty(result.getToken())) {
                            appendLog("新流程成功");
                            BTLog.i("newAuth", "新流程成功");
                            // New-flow success is posted through LifeApplication.mHandler, while
                            // the legacy path calls resultCallback directly from afterResponse.
                            LifeApplication.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (resultCallback != null) {
                                        resultCallback.onResult(rc, result, msg);
                                    }
                                }
                            });
                        } else {
                            appendLog("新流程出现失败: " + msg);
                            BTLog.i("newAuth", "新流程出现失败: " + msg);
                            // Blocks whichever thread delivered the failure for 500 ms before
                            // retrying.
                            SystemClock.sleep(500);
                            BTLog.i("newAuth", "准备重试");
                            // The no-argument start also logs "AuthTask start", and the retry
                            // raises retryCount, so it may switch to the legacy flow.
                            start();
                        }
                    }
                });
                authThread.start();
            }
        }
    }

    private void startLegacyAuth() {
        needUploadErrorLog = true;
        CloudCommand.OnResponseListener l = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int rc, Object retObject) {

            }

            @Override
            public void afterResponse(int request, int rc, Object retObject, Bundle data) {
                // With no callback the response is dropped, but pendingRequest is still reset
                // below.
                if (resultCallback != null) {
                    if (rc == 0) {
                        appendLog("执行老Auth成功");
                        BTLog.i("newAuth", "执行老Auth成功");
                        // Cast without a type check; AuthRes.class was passed to runPostHttps as
                        // the expected response type.
                        AuthRes res = (AuthRes) retObject;
                        resultCallback.onResult(rc, res, null);
                    } else {
                        appendLog("执行老Auth失败");
                        BTLog.i("newAuth", "执行老Auth失败: rc=" + rc);
                        resultCallback.onResult(rc, null, null);
                    }
                }
                pendingRequest = 0;
            }
        };

        // The returned request id keeps isRunning true until afterResponse clears it.
        pendingRequest = cloudCommand.runPostHttps("/auth", null,
                BTDeviceInfoUtils.getDeviceInfo(LifeApplication.instance, true),
                AuthRes.class, l);
    }

    public boolean isRunning() {
        return authThread != null || pendingRequest != 0;
    }

    public interface OnAuthResultCallback {
        void onResult(int rc, AuthRes result, String msg);
    }

    public static StringBuilder mLog;

    /**
     * Does nothing until a constructor has created mLog.
     */
    public static void appendLog(String log) {
        StringBuilder builder = mLog;
        if (builder != null) {
            builder.append("--------").append(log);
        }
    }
}
