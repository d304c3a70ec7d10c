/*
 * Saves and loads an UploadTaskConfig as Gson JSON in a multi-process MMKV store named "test".
 * Each entry is keyed by the task id as a string, and each operation logs how many milliseconds it
 * took.
 */
package com.dranoria.upload.manager;

import com.dw.core.utils.GsonUtil;
import com.google.gson.Gson;
import com.dranoria.upload.config.UploadTaskConfig;
import com.dranoria.upload.utils.LogUtil;
import com.tencent.mmkv.MMKV;

public class TestManager {
    private static MMKV mmkv;

    /**
     * Only the first call opens the store. The other methods call init() themselves, so it runs
     * before any access.
     */
    public static void init() {
        if (mmkv == null) {
            mmkv = MMKV.mmkvWithID("test", MMKV.MULTI_PROCESS_MODE);
        }
    }

    public static void save(UploadTaskConfig config) {
        init();
        Gson gson = GsonUtil.createGson();
        long currentTime = System.currentTimeMillis();
        String temp = gson.toJson(config);
        mmkv.encode(String.valueOf(config.getTaskId()), temp);
        long last = System.currentTimeMillis();
        LogUtil.e("test", "save: " + (last - currentTime));
    }

    public static UploadTaskConfig get(int taskId) {
        init();
        Gson gson = GsonUtil.createGson();
        long currentTime = System.currentTimeMillis();
        // For a key that was never saved, decodeString gives null, and Gson then returns a null
        // config.
        String json = mmkv.decodeString(String.valueOf(taskId));
        UploadTaskConfig config = gson.fromJson(json, UploadTaskConfig.class);
        long last = System.currentTimeMillis();
        LogUtil.e("test", "get: " + (last - currentTime));
        return config;
    }
}
