/*
 * Turns each upload-library callback into one debug line and keeps no state. Only the arguments
 * useful for tracing are printed; config, json and extra are never logged, and the group ids
 * appear only in the result line. onTaskStart and onTaskStart2 share the "task start" prefix, and
 * only the first prints a task id.
 */
package com.dw.btime.upload;

import android.util.Log;

import com.dranoria.upload.config.FileType;
import com.dranoria.upload.config.HttpConfig;
import com.dranoria.upload.manager.UploadManage;

import java.util.Arrays;

/**
 * Receives the progress reports of the upload library (task start, steps, results, requests)
 * and writes them to the log under the tag "Upload".
 */
public class UploadMessageListener implements UploadManage.MessageListener {
    /**
     * Same tag as UploadServiceListener, so one log filter shows both the service and the task
     * events.
     */
    private static final String TAG = "Upload";

    public UploadMessageListener() {
    }

    @Override
    public void onResult(long taskId, String tag, String[] groupIds, boolean fromMerge, String extra, String uploadPath,
                         String filePath, int status, String code, HttpConfig config, String json, long dur) {
        // Arrays.toString prints "null" for a null array instead of throwing.
        Log.d(TAG, "result: task=" + taskId + ", tag=" + tag + ", groups=" + Arrays.toString(groupIds)
                + ", merge=" + fromMerge + ", path=" + uploadPath + ", file=" + filePath + ", status=" + status
                + ", code=" + code + ", dur=" + dur);
    }

    @Override
    public void onCancel(long taskId, String tag, String[] groupId, String filePath) {
        // Cancels log only the task, the tag and the file.
        Log.d(TAG, "cancel: task=" + taskId + ", tag=" + tag + ", file=" + filePath);
    }

    @Override
    public void onStep(long taskId, String tag, String[] groupId, String filePath, int status, String msg) {
        Log.d(TAG, "step: task=" + taskId + ", tag=" + tag + ", file=" + filePath + ", status=" + status + ", msg=" + msg);
    }

    @Override
    public void onTaskStart(long taskId, String tag, String[] groupId, String filePath, String md5, String fileType,
                            HttpConfig config) {
        Log.d(TAG, "task start: task=" + taskId + ", tag=" + tag + ", file=" + filePath + ", md5=" + md5 + ", type=" + fileType);
    }

    @Override
    public void onTaskUploadStart(long taskId, String tag, String[] groupId, String filePath, String md5, String fileType,
                                  HttpConfig config) {
        // The "upload start" prefix separates this from onTaskStart, which has the same arguments.
        Log.d(TAG, "upload start: task=" + taskId + ", tag=" + tag + ", file=" + filePath + ", md5=" + md5 + ", type=" + fileType);
    }

    @Override
    public void onTaskStart2(String tag, String filePath, String md5, String fileType) {
        Log.d(TAG, "task start: tag=" + tag + ", file=" + filePath + ", md5=" + md5 + ", type=" + fileType);
    }

    @Override
    public void onRequestMessage(String tag, int status, int type, String url, long time, HttpConfig config, long dur) {
        // The time argument is left out; dur is printed.
        Log.d(TAG, "request: tag=" + tag + ", status=" + status + ", type=" + type + ", url=" + url + ", dur=" + dur);
    }

    @Override
    public void onRequestStart(String tag, String path, FileType type, HttpConfig config, long dur) {
        // dur is not printed here, unlike in onRequestMessage.
        Log.d(TAG, "request start: tag=" + tag + ", path=" + path + ", type=" + type);
    }
}
