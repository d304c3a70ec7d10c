/*
 * Describes one button as the server sends it: a type code, title, icon and extra icon,
 * description text with its colour string, a target url, a local flag and a remind-update time.
 * SelfButtonGroupDTO groups these in lists, and SelfButtonGroupRes returns a list of such groups.
 * No field here is parsed or checked.
 */
package com.dw.btime.dto.commons;

import com.dw.btime.dto.base.BaseObject;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class SelfButtonDTO extends BaseObject {
    private static final long serialVersionUID = 4208557084134469721L;

    private Integer buttonType;
    private String des;
    private String desColor;
    private String extendIcon;
    private String icon;
    /**
     * Boxed Boolean that is null when absent. Test it with Boolean.TRUE.equals(local) rather than
     * unboxing it, which throws on null.
     */
    private Boolean local;
    /**
     * Stored as a raw Long; this class does not fix the unit of the time value.
     */
    private Long remindUpdateTime;
    private String title;
    private String url;

    public Integer getButtonType() {
        return buttonType;
    }

    public void setButtonType(Integer buttonType) {
        this.buttonType = buttonType;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getDesColor() {
        return desColor;
    }

    public void setDesColor(String desColor) {
        this.desColor = desColor;
    }

    public String getExtendIcon() {
        return extendIcon;
    }

    public void setExtendIcon(String extendIcon) {
        this.extendIcon = extendIcon;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Boolean getLocal() {
        return local;
    }

    public void setLocal(Boolean local) {
        this.local = local;
    }

    public Long getRemindUpdateTime() {
        return remindUpdateTime;
    }

    public void setRemindUpdateTime(Long remindUpdateTime) {
        this.remindUpdateTime = remindUpdateTime;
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
