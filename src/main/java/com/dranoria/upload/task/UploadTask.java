/*
 * Deprecated Runnable that takes an upload configuration's block list and a callback whose
 * UploadCallBack type declares onFinish for each FileBlock and onProgress.
 */
package com.dranoria.upload.task;

import android.app.Service;

import com.dranoria.upload.config.FileBlock;
import com.dranoria.upload.config.UploadTaskConfig;

import java.util.List;

@Deprecated
public class UploadTask implements Runnable{

    private String TAG = "UploadTask";
    private UploadTaskConfig config;
    private UploadCallBack uploadCallBack;
    private long taskId;
    private long fid;
    private long groupId;
    private String secret;
    private Object tag;
    private boolean isCancel;
    private List<FileBlock> fileBlockList;

    /**
     * config must be non-null because its block list is read here; service is not stored.
     */
    public UploadTask(Service service, UploadTaskConfig config, UploadCallBack uploadCallBack){
        this.uploadCallBack = uploadCallBack;
        this.fileBlockList = config.getFileBlockList();
    }

    //上传过程
    private void uploadFiles(){
    }

    private void uploadStart(){

    }

    private void saveData(){

    };


    private void uploadEnd(){

    }

    private boolean checkTaskEnd(){
        for(FileBlock fileBlock:fileBlockList) {
        }
        return false;
    }

    /**
     * uploadStart runs before uploadFiles, both on the calling thread.
     */
    @Override
    public void run() {
        uploadStart();
        uploadFiles();
    }

    public interface UploadCallBack {
        void onFinish(FileBlock fileBlock);
        void onProgress();
    }
}
