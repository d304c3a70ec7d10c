package com.dw.btime.upload;

import android.util.Log;

import com.dranoria.upload.manager.UploadManage;

/**
 * Told when the upload service is ready, failed or was bound again; writes it to the log.
 */
public class UploadServiceListener implements UploadManage.ServiceListener {
    private static final String TAG = "Upload";

    public UploadServiceListener() {
    }

    @Override
    public void onPrepared() {
        Log.d(TAG, "upload service prepared");
    }

    @Override
    public void onError() {
        Log.w(TAG, "upload service failed to start");
    }

    @Override
    public void onServiceReBind() {
        Log.d(TAG, "upload service bound again");
    }
}
