/*
 * Wraps a Ring for an alarm-ring list, copying its fields into null-free public values and keeping
 * list-only flags (checked, isSoft) beside them.
 */
package com.dw.btime.hd.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.hardware.ring.Ring;

public class HDAlarmRingItem extends BaseItem {
    public Ring ring;
    public long rid;
    public String title;
    public String url;
    public int duration; //时长
    public int custom; //是否自定义铃声
    public boolean checked = false; //列表中是否选中
    public boolean isSoft = false;

    public HDAlarmRingItem(Ring ring, int itemType) {
        super(itemType);
        // With a null ring every field keeps its Java default: rid 0, title and url null, ring
        // null.
        if(ring != null) {
            update(ring);
        }
    }

    public void update(Ring unionRing) {
        if(unionRing == null) {
            return;
        }
        this.ring = unionRing;
        // Missing numbers become 0 and empty strings become "", so views reading these fields need
        // no null checks; checked and isSoft are never changed here.
        rid = unionRing.getRid() == null ? 0 : unionRing.getRid();
        title = TextUtils.isEmpty(unionRing.getTitle()) ? "" : unionRing.getTitle();
        url = !TextUtils.isEmpty(unionRing.getUrl()) ? unionRing.getUrl() : "";
        duration = unionRing.getDuration() == null ? 0 : unionRing.getDuration();
        custom = unionRing.getCustom() == null ? 0 : unionRing.getCustom();
        this.logTrackInfoV2 = unionRing.getLogTrackInfo();
    }
}
