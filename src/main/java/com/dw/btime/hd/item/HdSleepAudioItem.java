/*
 * Audio track row for a sleep album, built from an HDAudioFull with the album id passed
 * separately. applyAudioFull turns null numbers into 0 and null or empty strings into empty
 * strings, so readers of the public fields need not check for null. It also copies the tracking
 * info. isBottom and isSelected are state that callers set.
 */
package com.dw.btime.hd.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.hardware.audio.HDAudioFull;

public class HdSleepAudioItem extends BaseItem {
    public int aid;
    public long albumId;
    public int duration;
    public String url;
    public String title;
    public String secret;
    public int playCount;
    //extra data
    public boolean isBottom;
    public boolean isSelected;

    public HdSleepAudioItem(int type, HDAudioFull item, long albumId) {
        super(type);
        // albumId is stored before applyAudioFull runs, so it is kept even when item is null.
        this.albumId = albumId;
        applyAudioFull(item);
    }

    private void applyAudioFull(HDAudioFull item) {
        if (item == null) return;
        aid = item.getAid() == null ? 0 : item.getAid().intValue();
        title = TextUtils.isEmpty(item.getTitle()) ? "" : item.getTitle();
        url = TextUtils.isEmpty(item.getUrl()) ? "" : item.getUrl();
        duration = item.getDuration() == null ? 0 : item.getDuration().intValue();
        secret = TextUtils.isEmpty(item.getSecret()) ? "" : item.getSecret();
        playCount = item.getPlayCount() == null ? 0 : item.getPlayCount().intValue();
        logTrackInfoV2 = item.getLogTrackInfo();
    }
}
