/*
 * Holds an icon, a textLeft, a textRight and a url. All four are plain strings set independently,
 * so either text may be null or empty without affecting the other.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class MallOrderDetailExpressInfo implements Serializable {
    private String icon;
    private String textLeft;
    private String textRight;
    private String url;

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
