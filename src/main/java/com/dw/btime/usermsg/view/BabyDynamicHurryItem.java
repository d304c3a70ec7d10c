/*
 * Holds a push tip's text, link, button title and tracking info for display; msgTipData must not
 * be null, and shareContent is not filled here.
 */
package com.dw.btime.usermsg.view;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.msg.MsgPushTipData;

public class BabyDynamicHurryItem extends BaseItem {
    public String content;
    public String url;
    public String btnTitle;
    public String shareContent;
    public BabyDynamicHurryItem(int itemType, MsgPushTipData msgTipData) {
        super(itemType);
        content = msgTipData.getTipContent();
        url = msgTipData.getTipUrl();
        btnTitle = msgTipData.getTipBtnTitle();
        logTrackInfoV2 = msgTipData.getLogTrackInfo();
    }
}
