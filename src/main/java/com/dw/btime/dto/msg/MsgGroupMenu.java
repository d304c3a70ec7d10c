/*
 * Carries four independent values, an icon string, a title, a url and a Long mid, with no logic
 * tying them together; each setter stores its argument as given and each getter returns it
 * unchanged.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.base.BaseObject;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class MsgGroupMenu extends BaseObject {
    /**
     * Java serialization checks this value, so changing it makes instances written under the old
     * value fail to deserialize.
     */
    private static final long serialVersionUID = 5124863043789398837L;

    private String icon;
    private Long mid;
    private String title;
    private String url;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Boxed Long: unboxing it to a long throws NullPointerException when no mid was set.
     */
    public Long getMid() {
        return mid;
    }

    public void setMid(Long mid) {
        this.mid = mid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
