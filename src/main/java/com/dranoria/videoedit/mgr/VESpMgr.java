/*
 * Saves sticker paging state per tid in the private SharedPreferences file "BpModule". It stores a
 * start index, start id, list id and load-more flag, each under a key prefix followed by the tid.
 * VEMgr writes these values after a sticker refresh. The getters return 0 or false for a tid with
 * nothing saved.
 */
package com.dranoria.videoedit.mgr;

import android.content.Context;
import android.content.SharedPreferences;

import com.dw.core.imageloader.SimpleImageLoader;
import com.dranoria.videoedit.VideoEditModule;

public class VESpMgr {
    private static VESpMgr instance;

    public static VESpMgr getInstance() {
        if (instance == null) {
            synchronized (VESpMgr.class) {
                if (instance == null) {
                    instance = new VESpMgr();
                }
            }
        }
        return instance;
    }

    private SharedPreferences preferences;

    private VESpMgr() {
        // The module context is used first, then the image loader's application context. If both
        // are null, getSharedPreferences throws.
        Context context = VideoEditModule.getContext();
        if (context == null) {
            context = SimpleImageLoader.getApplicationContext();
        }
        preferences = context.getSharedPreferences("BpModule", Context.MODE_PRIVATE);
    }

    public void setVideoStickerStartIndex(long tid, int startIndex) {
        // For example, tid 42 uses the key "video_sticker_index_42". apply() writes to disk in the
        // background, while later reads see the new value at once.
        preferences.edit().putInt("video_sticker_index_" + tid, startIndex).apply();
    }

    public int getVideoStickerStartIndex(long tid) {
        return preferences.getInt("video_sticker_index_" + tid, 0);
    }

    public void setVideoStickerStartId(long tid, long startId) {
        preferences.edit().putLong("video_sticker_startid_" + tid, startId).apply();
    }

    public long getVideoStickerStartId(long tid) {
        return preferences.getLong("video_sticker_startid_" + tid, 0);
    }

    public void setVideoStickerListId(long tid, long listId) {
        preferences.edit().putLong("video_sticker_listid_" + tid, listId).apply();
    }

    public long getVideoStickerListId(long tid) {
        return preferences.getLong("video_sticker_listid_" + tid, 0);
    }

    public void setVideoStickerLoadMore(long tid, boolean loadMore) {
        preferences.edit().putBoolean("video_sticker_loadmore_" + tid, loadMore).apply();
    }

    public boolean getVideoStickerLoadMore(long tid) {
        return preferences.getBoolean("video_sticker_loadmore_" + tid, false);
    }

    public void clearAll(){
        // Removes every key in "BpModule", for all tids and not only the sticker keys.
        preferences.edit().clear().apply();
    }

}
