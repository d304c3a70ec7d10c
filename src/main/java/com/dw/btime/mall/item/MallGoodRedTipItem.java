/*
 * Turns either a cart redemption tip or a cart event tip into one list item. Both kinds fill the
 * same title, subtitle, tag, text, link and tracking fields.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.cart.SaleCartEventTip;
import com.dw.btime.dto.mall.sale.SaleCartRedemptionTip;

public class MallGoodRedTipItem extends BaseItem {
    public String title;
    public String subTitle;
    public String tag;
    public String text;
    public String url;
    public String logTrackInfo;

    /**
     * A null tip leaves all six strings null. The two constructors read the same six getters and
     * differ only in the source type.
     */
    public MallGoodRedTipItem(int itemType, SaleCartRedemptionTip tip) {
        super(itemType);
        if (tip != null) {
            this.subTitle = tip.getSubTitle();
            this.tag = tip.getTag();
            this.title = tip.getTitle();
            this.text = tip.getText();
            this.url = tip.getUrl();
            this.logTrackInfo = tip.getLogTrackInfo();
        }
    }

    public MallGoodRedTipItem(int itemType, SaleCartEventTip tip) {
        super(itemType);
        if (tip != null) {
            this.subTitle = tip.getSubTitle();
            this.tag = tip.getTag();
            this.title = tip.getTitle();
            this.text = tip.getText();
            this.url = tip.getUrl();
            this.logTrackInfo = tip.getLogTrackInfo();
        }
    }

}
