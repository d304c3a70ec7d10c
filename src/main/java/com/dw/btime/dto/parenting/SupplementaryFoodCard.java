/*
 * Extends ParentingBaseCard with a button title, tips text, a URL, an Integer contentType and a
 * list of SupplementaryFoodMealTimes entries.
 */
package com.dw.btime.dto.parenting;

import java.util.List;

public class SupplementaryFoodCard extends ParentingBaseCard {
    private String btnTitle;
    /**
     * contentType is a boxed Integer, so an unset value is null rather than 0.
     */
    private Integer contentType;
    /**
     * The list is stored as passed and may be null. Changes the caller makes to it later show
     * through here.
     */
    private List<SupplementaryFoodMealTimes> timesList;
    private String tips;
    private String url;

    public String getBtnTitle() {
        return btnTitle;
    }

    public void setBtnTitle(String btnTitle) {
        this.btnTitle = btnTitle;
    }

    public Integer getContentType() {
        return contentType;
    }

    public void setContentType(Integer contentType) {
        this.contentType = contentType;
    }

    public List<SupplementaryFoodMealTimes> getTimesList() {
        return timesList;
    }

    public void setTimesList(List<SupplementaryFoodMealTimes> timesList) {
        this.timesList = timesList;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
