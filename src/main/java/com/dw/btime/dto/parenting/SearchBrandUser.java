/*
 * Extends BaseObject with the profile fields of one user entry: avatar and background strings,
 * display name, introduction text, uid, and two Integer codes, brand and relation. Every field is
 * a reference type, so each may be null.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.base.BaseObject;

public class SearchBrandUser extends BaseObject {
    private String avatar;
    private String background;
    /**
     * brand is an Integer code, not a boolean. Any value the setter receives is kept as is.
     */
    private Integer brand;
    private String displayName;
    private String introduction;
    /**
     * relation is likewise a raw Integer with no range check. Unboxing it while it is unset throws
     * NullPointerException.
     */
    private Integer relation;
    private Long uid;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public Integer getBrand() {
        return brand;
    }

    public void setBrand(Integer brand) {
        this.brand = brand;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public Integer getRelation() {
        return relation;
    }

    public void setRelation(Integer relation) {
        this.relation = relation;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }
}
