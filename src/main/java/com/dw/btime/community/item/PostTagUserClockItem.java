/*
 * Holds a check-in prompt's tag id, title, button text and inner URL. update applies the same
 * copying to an existing item.
 */
package com.dw.btime.community.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.community.PostTagUserClock;

public class PostTagUserClockItem extends BaseItem {
    //打卡标签ID
    public long tid;
    public String title;
    public String buttonTitle;
    public String innerUrl;

    /**
     * A null tid keeps tid at 0, while title, buttonTitle and innerUrl are copied even when null.
     */
    public PostTagUserClockItem(int itemType, PostTagUserClock clock) {
        super(itemType);
        if (clock != null) {
            logTrackInfoV2 = clock.getLogTrackInfo();
            if (clock.getTid() != null) {
                this.tid = clock.getTid();
            }
            this.title = clock.getTitle();
            this.buttonTitle = clock.getButtonTitle();
            this.innerUrl = clock.getInnerUrl();
        }
    }

    /**
     * A null tid keeps the previous tid; the other fields are replaced, even with null. A null
     * clock changes nothing.
     */
    public void update(PostTagUserClock clock) {
        if (clock != null) {
            logTrackInfoV2 = clock.getLogTrackInfo();
            if (clock.getTid() != null) {
                this.tid = clock.getTid();
            }
            this.title = clock.getTitle();
            this.buttonTitle = clock.getButtonTitle();
            this.innerUrl = clock.getInnerUrl();
        }
    }
}
