/*
 * Keeps the story feature's small user settings in an MMKV store with ID "bbstory": a filter-order
 * flag, the last bubble show time, and a wipe. Each accessor calls checkInit, so the store is
 * opened on demand if init has not run.
 */
package com.dranoria.bbstory.manager;

import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.tencent.mmkv.MMKV;

public class BBStroyConfig {
    private static MMKV mmkv;
    public static final int ACTIVYTY_JPG_QUALITY = 85;
    private BBStroyConfig() {

    }

    public static BBStroyConfig getInstance() {
        return BBStroyConfigHolder.instance;
    }

    static class BBStroyConfigHolder {
        private static final BBStroyConfig instance = new BBStroyConfig();
    }

    public void init() {
        mmkv = MMKV.mmkvWithID("bbstory");
    }

    //是否滤镜调节优先
    public boolean isBBStoryAdjustOverlayFirst() {
        checkInit();
        // Defaults to true when nothing has been saved.
        return mmkv.decodeBool("BBStoryOverlay", true);
    }

    public void setBBStoryAdjustOverlayFirst(boolean adjustFirst) {
        checkInit();
        mmkv.encode("BBStoryOverlay", adjustFirst);
    }

    public boolean isShowBubble() {
        checkInit();
        long lastTime = mmkv.decodeLong("BBStoryBubble", 0);
        long cur = System.currentTimeMillis();
        // True once 30 days (30 × 86400000 ms) have passed since saveBubbleShowTime, and on first
        // use, since the default 0 is far in the past. The absolute value makes a saved time more
        // than 30 days ahead count too.
        return Math.abs(cur - lastTime) >= 30L * 24 * 60 * 60 * 1000;
    }

    public void saveBubbleShowTime() {
        checkInit();
        mmkv.encode("BBStoryBubble", System.currentTimeMillis());
    }

    public int getFileTypeByExt(String filePath) {
        return FarmMgr.getInstance().getFileTypeByExt(filePath);
    }

    private void checkInit() {
        if (mmkv == null) {
            init();
        }
    }

    public void clearAll() {
        checkInit();
        mmkv.clearAll();
    }
}
