/*
 * Lazily creates one wrapper over the private SharedPreferences file "BpModule". It stores when
 * recommendation reminders were closed, whether the sticker overlay was shown, and per-video
 * sticker list state keyed by a local id. Setters write with apply, which persists in the
 * background while later reads in the same process already see the new value. Getters return 0 or
 * false for absent keys.
 */
package com.dw.btime.module.baopai.mgr;

import android.content.Context;
import android.content.SharedPreferences;

import com.dw.btime.module.baopai.BaoPaiModule;
import com.dw.core.imageloader.SimpleImageLoader;

public class BPSpMgr {

    private SharedPreferences prefs;
    /**
     * Created on the first getInstance call, inside a block locked on the class.
     */
    private static BPSpMgr instance;

    public static BPSpMgr getInstance() {
        if (instance == null) {
            synchronized (BPSpMgr.class) {
                if (instance == null) {
                    instance = new BPSpMgr();
                }
            }
        }
        return instance;
    }

    private BPSpMgr() {
        // Falls back to the image loader's application context; if both are null,
        // getSharedPreferences throws a NullPointerException.
        Context context = BaoPaiModule.getContext();
        if (context == null) {
            context = SimpleImageLoader.getApplicationContext();
        }
        prefs = context.getSharedPreferences("BpModule", Context.MODE_PRIVATE);
    }

    public void closeRecommendCategoryRemind(long categoryId) {
        // Stores the current time in milliseconds under remind_ plus the category id; the getter
        // returns 0 for a category never closed.
        prefs.edit().putLong("remind_" + categoryId, System.currentTimeMillis()).apply();
    }

    public long getRecommendCategoryRemindCloseTime(long categoryId) {
        return prefs.getLong("remind_" + categoryId, 0);
    }

    public void hasShowStickerOverlay() {
        prefs.edit().putBoolean("key_show_sticker_overlay", true).apply();
    }

    public boolean isSticekrOverlayHasShown() {
        return prefs.getBoolean("key_show_sticker_overlay", false);
    }

    /**
     * Four per-video keys share the localId suffix: start index, start sticker id, list id and
     * load-more flag.
     */
    public void setVideoStickerStartIndex(long localId, int index) {
        prefs.edit().putInt("video_sticker_index_" + localId, index).apply();
    }

    public int getVideoStickerStartIndex(long localId) {
        return prefs.getInt("video_sticker_index_" + localId, 0);
    }

    public void setVideoStickerStartId(long localId, long stickerId) {
        prefs.edit().putLong("video_sticker_startid_" + localId, stickerId).apply();
    }

    public long getVideoStickerStartId(long localId) {
        return prefs.getLong("video_sticker_startid_" + localId, 0);
    }

    public void setVideoStickerListId(long localId, long listId) {
        prefs.edit().putLong("video_sticker_listid_" + localId, listId).apply();
    }

    public long getVideoStickerListId(long localId) {
        return prefs.getLong("video_sticker_listid_" + localId, 0);
    }

    public void setVideoStickerLoadMore(long localId, boolean loadMore) {
        prefs.edit().putBoolean("video_sticker_loadmore_" + localId, loadMore).apply();
    }

    public boolean getVideoStickerLoadMore(long localId) {
        return prefs.getBoolean("video_sticker_loadmore_" + localId, false);
    }

    public void clearAll() {
        // Removes every key in the file, including reminder times and the overlay flag.
        prefs.edit().clear().apply();
    }
}
