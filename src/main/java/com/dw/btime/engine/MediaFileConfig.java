/*
 * Records media file ids in an MMKV store named media_file_config so that later calls can check
 * whether an id was saved. The single instance is created lazily on first use.
 */
package com.dw.btime.engine;

import com.tencent.mmkv.MMKV;

public class MediaFileConfig {
    private static MediaFileConfig instance;
    private MMKV store;

    public static MediaFileConfig getInstance() {
        if (instance == null) {
            instance = new MediaFileConfig();
        }
        return instance;
    }

    private MediaFileConfig() {
        store = MMKV.mmkvWithID("media_file_config");
    }

    public void saveMediaFileId(long id) {
        try {
            // The key is "media_id" followed by the decimal id, e.g. 42 gives "media_id42".
            // hasMediaFileId only checks that the key exists and treats any exception as absent.
            String key = "media_id" + id;
            store.edit().putLong(key, id).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasMediaFileId(long id) {
        try {
            String key = "media_id" + id;
            return store.containsKey(key);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
