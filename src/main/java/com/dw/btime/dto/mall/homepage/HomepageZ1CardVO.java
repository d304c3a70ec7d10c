/*
 * Combines a title and a list of HomepageZ1CardUnitVO with a startTime and endTime pair. Nothing
 * here requires startTime to come before endTime, or requires either to be set.
 */
package com.dw.btime.dto.mall.homepage;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class HomepageZ1CardVO implements Serializable {
    private List<HomepageZ1CardUnitVO> cardList;
    /**
     * java.util.Date is mutable, and both the getter and the setter pass the same object along, so
     * changing a returned Date also changes this card's time.
     */
    private Date                       endTime;
    private Date                       startTime;
    private String                     title;

    public List<HomepageZ1CardUnitVO> getCardList() {
        return cardList;
    }

    public void setCardList(List<HomepageZ1CardUnitVO> cardList) {
        this.cardList = cardList;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
