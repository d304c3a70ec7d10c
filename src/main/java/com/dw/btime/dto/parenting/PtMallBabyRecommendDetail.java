/*
 * Extends BaseObject with an image string, an inner URL and pricePro.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.base.BaseObject;

public class PtMallBabyRecommendDetail extends BaseObject {
    private String img;
    private String innerUrl;
    /**
     * pricePro is a Long, so it holds whole numbers only, and it is null until set.
     */
    private Long pricePro;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getInnerUrl() {
        return innerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }

    public Long getPricePro() {
        return pricePro;
    }

    public void setPricePro(Long pricePro) {
        this.pricePro = pricePro;
    }
}
