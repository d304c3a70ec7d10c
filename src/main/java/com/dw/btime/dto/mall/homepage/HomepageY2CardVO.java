/*
 * Holds only a list of HomepageY2CardUnitVO units, which setCardUnitList stores unchanged, so the
 * list may be null, empty or shared with the caller.
 */
package com.dw.btime.dto.mall.homepage;

import java.io.Serializable;
import java.util.List;

public class HomepageY2CardVO implements Serializable {
    private List<HomepageY2CardUnitVO> cardUnitList;

    public List<HomepageY2CardUnitVO> getCardUnitList() {
        return cardUnitList;
    }

    public void setCardUnitList(List<HomepageY2CardUnitVO> cardUnitList) {
        this.cardUnitList = cardUnitList;
    }
}
