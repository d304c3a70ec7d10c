/*
 * Holds the express-delivery row of an order detail: left and right text, a link url and an icon.
 * They are copied from a MallOrderDetailExpressInfo and exposed through getters and setters.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.MallOrderDetailExpressInfo;

public class MallOrderDetailExpressInfoItem extends BaseItem {
    /**
     * Public and mutable, starting at 0.
     */
    public int loadState = 0;
    private String textLeft;
    private String textRight;
    private String url;
    private String icon;

    public MallOrderDetailExpressInfoItem(int channelId, MallOrderDetailExpressInfo info){
        super(channelId);
        // A null info returns early, leaving all four strings null.
        if(info == null)
            return;

        textLeft = info.getTextLeft();
        textRight = info.getTextRight();
        url = info.getUrl();
        icon = info.getIcon();
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTextLeft() {
        return textLeft;
    }

    public void setTextLeft(String textLeft) {
        this.textLeft = textLeft;
    }

    public String getTextRight() {
        return textRight;
    }

    public void setTextRight(String textRight) {
        this.textRight = textRight;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
