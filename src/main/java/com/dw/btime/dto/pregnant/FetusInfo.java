/*
 * Extends BaseObject with crLength and preDate as Integer values, weight as a Float, and tip text,
 * a URL and tinyAvatar for display.
 */
package com.dw.btime.dto.pregnant;

import com.dw.btime.dto.base.BaseObject;

public class FetusInfo extends BaseObject {
    /**
     * crLength and preDate are whole numbers with no range check, and this class does not fix
     * their units.
     */
    private Integer crLength;
    private Integer preDate;
    private String tinyAvatar;
    private String tip;
    private String url;
    /**
     * weight is a boxed Float, so it can be null. A float keeps only about seven significant
     * decimal digits.
     */
    private Float weight;

    public Integer getCrLength() {
        return crLength;
    }

    public void setCrLength(Integer crLength) {
        this.crLength = crLength;
    }

    public Integer getPreDate() {
        return preDate;
    }

    public void setPreDate(Integer preDate) {
        this.preDate = preDate;
    }

    public String getTinyAvatar() {
        return tinyAvatar;
    }

    public void setTinyAvatar(String tinyAvatar) {
        this.tinyAvatar = tinyAvatar;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Float getWeight() {
        return weight;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
    }
}
