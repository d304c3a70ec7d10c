/*
 * Turns one feeding record from a feeding card into a row with its record id, action code, detail,
 * summary, button title, link and tracking info. isTop is not set here and starts false.
 */
package com.dw.btime.parent.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.parenting.ParentingFeedingCardItem;

public class PTParentFeedingItem extends BaseItem {
    public long rid;
    public String detail;
    public int action;
    public String summary;
    public String btnTitle;
    public String url;

    public boolean isTop;

    public PTParentFeedingItem(int type, ParentingFeedingCardItem item) {
        super(type);
        if (item != null) {
            logTrackInfoV2 = item.getLogTrackInfo();
            // The boxed id and action are read only when present, so a missing value leaves 0
            // instead of failing on unboxing.
            if (item.getRid() != null) {
                rid = item.getRid();
            }
            if (item.getAction() != null) {
                action = item.getAction();
            }
            detail = item.getDetail();
            summary = item.getSummary();
            btnTitle = item.getBtnTitle();
            url = item.getUrl();
        }
    }
}
