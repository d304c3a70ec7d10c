/*
 * Groups a list of HomepageY1CardUnitVO units with one img string. The setter keeps the passed
 * list itself, so the units stay shared with whoever built the list, and a null or empty list is
 * stored as it is.
 */
package com.dw.btime.dto.mall.homepage;

import java.io.Serializable;
import java.util.List;

public class HomepageY1CardVO implements Serializable {
    private List<HomepageY1CardUnitVO> cardUnitList;
    private String                     img;

    public List<HomepageY1CardUnitVO> getCardUnitList() {
        return cardUnitList;
    }

    public void setCardUnitList(List<HomepageY1CardUnitVO> cardUnitList) {
        this.cardUnitList = cardUnitList;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
