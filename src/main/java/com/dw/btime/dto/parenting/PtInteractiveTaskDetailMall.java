/*
 * Plain data object for a mall item, reached from PtInteractionTaskDetailRes through its mall
 * card. It holds an id, title, picture, description, price, a flag for more prices and an inner
 * URL string, each with a plain getter and setter.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.base.BaseObject;

public class PtInteractiveTaskDetailMall extends BaseObject {

    private Long mallId;
    private String mallTitle;
    private String mallPic;
    private String mallDesc;
    /**
     * pricePro is a Long, so it holds whole numbers only; the class states no unit or scale for
     * it.
     */
    private Long pricePro;
    /**
     * hadMorePrice is a Boolean wrapper that can be null, and it is not derived from pricePro.
     */
    private Boolean hadMorePrice;
    private String innerUrl;

    public Long getMallId() {
        return mallId;
    }

    public void setMallId(Long mallId) {
        this.mallId = mallId;
    }

    public String getMallTitle() {
        return mallTitle;
    }

    public void setMallTitle(String mallTitle) {
        this.mallTitle = mallTitle;
    }

    public String getMallPic() {
        return mallPic;
    }

    public void setMallPic(String mallPic) {
        this.mallPic = mallPic;
    }

    public String getMallDesc() {
        return mallDesc;
    }

    public void setMallDesc(String mallDesc) {
        this.mallDesc = mallDesc;
    }

    public Long getPricePro() {
        return pricePro;
    }

    public void setPricePro(Long pricePro) {
        this.pricePro = pricePro;
    }

    public Boolean getHadMorePrice() {
        return hadMorePrice;
    }

    public void setHadMorePrice(Boolean hadMorePrice) {
        this.hadMorePrice = hadMorePrice;
    }

    public String getInnerUrl() {
        return innerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }
}
