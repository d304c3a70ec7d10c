/*
 * Makes a deep copy of an upload task config by writing it as a Parcelable into a multi-process
 * MMKV store, reading it back as a new object, and then deleting the key.
 */
package com.dranoria.upload.manager;

import com.dranoria.upload.config.UploadTaskConfig;
import com.dranoria.upload.utils.Utils;
import com.tencent.mmkv.MMKV;

public class CloneManager {
    private static MMKV mmkv;

    /**
     * Initializes MMKV with the app context and opens the upload_clone instance on first use.
     */
    private static void check(){
        if (mmkv==null){
            MMKV.initialize(Utils.getApp());
            mmkv=MMKV.mmkvWithID("upload_clone", MMKV.MULTI_PROCESS_MODE);
        }
    }

    public static UploadTaskConfig getCloneConfigInFile(UploadTaskConfig conf){
        if (conf==null){
            return null;
        }
        check();
        // Keys combine a prefix with the task id, for example file42, so the two clone methods
        // never share a key.
        mmkv.encode("file"+conf.getTaskId(),conf);
        UploadTaskConfig t=mmkv.decodeParcelable("file"+conf.getTaskId(),UploadTaskConfig.class);
        mmkv.removeValueForKey("file"+conf.getTaskId());
        return t;
    }

    public static UploadTaskConfig getCloneConfigInUpload(UploadTaskConfig conf){
        if (conf==null){
            return null;
        }
        check();
        mmkv.encode("upload"+conf.getTaskId(),conf);
        UploadTaskConfig t=mmkv.decodeParcelable("upload"+conf.getTaskId(),UploadTaskConfig.class);
        mmkv.removeValueForKey("upload"+conf.getTaskId());
        return t;
    }
}
