package com.dw.btime.dto.mall.homepage;

import java.io.Serializable;
import java.util.List;

/**
 * Gives the card its own title, tag and tagColor, and also holds a list of HomepageZ3CardUnitVO
 * units, each with its own tag and tagColor. The card-level and unit-level fields are independent:
 * nothing here copies one to the other or falls back from one to the other when a value is
 * missing.
 */
public class HomepageZ3CardVO implements Serializable {
    private List<HomepageZ3CardUnitVO> cardUnitList;
    private String                     tag;
    private String                     tagColor;
    private String                     title;

    public List<HomepageZ3CardUnitVO> getCardUnitList() {
        return cardUnitList;
    }

    public void setCardUnitList(List<HomepageZ3CardUnitVO> cardUnitList) {
        this.cardUnitList = cardUnitList;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTagColor() {
        return tagColor;
    }

    public void setTagColor(String tagColor) {
        this.tagColor = tagColor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
