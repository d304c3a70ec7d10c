/*
 * Wraps an ad tip for the order page; when a tip is set, its log tracking info and tracking API
 * list are copied into the inherited tracking fields.
 */
package com.dw.btime.mall.item;

import com.dw.ad.dto.ad.AdTip;
import com.dw.btime.base_library.base.BaseItem;

public class MallOrderAdTipItem extends BaseItem {
    private AdTip adTip;

    public MallOrderAdTipItem(int channelId) {
        super(channelId);
    }

    public AdTip getAdTip() {
        return adTip;
    }

    /**
     * Setting null clears adTip but keeps tracking fields from any earlier tip.
     */
    public void setAdTip(AdTip adTip) {
        this.adTip = adTip;
        if (adTip != null) {
            logTrackInfoV2 = adTip.getLogTrackInfo();
            adTrackApiListV2 = adTip.getTrackApiList();
        }
    }
}
