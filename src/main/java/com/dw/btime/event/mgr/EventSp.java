/*
 * Stores sticker description strings in an MMKV store with ID "event_file", keyed by id and index
 * joined by an underscore (id 12, index 3 gives "12_3"), through one lazily created instance.
 */
package com.dw.btime.event.mgr;

import com.tencent.mmkv.MMKV;

public class EventSp {

    private static EventSp instance;
    private MMKV mmkv;

    public static EventSp getInstance() {
        if (null == instance) {
            instance = new EventSp();
        }
        return instance;
    }

    private EventSp() {
        mmkv = MMKV.mmkvWithID("event_file");
    }

    public void saveStickerDescription(long id, int index, String desc) {
        // A null description is skipped, keeping any earlier value.
        if (desc != null) {
            mmkv.edit().putString(id + "_" + index, desc).apply();
        }
    }

    public void removeStickerDescription(long id, int index) {
        mmkv.edit().remove(id + "_" + index).apply();
    }

    public String getStickerDescription(long id, int index) {
        return mmkv.getString(id + "_" + index, "");
    }
}
