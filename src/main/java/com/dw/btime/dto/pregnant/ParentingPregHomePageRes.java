/*
 * Home page response for the pregnancy view. On top of CommonRes it carries BabyData, puId,
 * preDate, an ordered list of PregnantCard entries, a Relative and an OptAdOverlay. Every field
 * starts null and is filled through its own setter; no field is derived from another here.
 */
package com.dw.btime.dto.pregnant;

import com.dw.baby.dto.BabyData;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.overlay.OptAdOverlay;

import java.util.List;

public class ParentingPregHomePageRes extends CommonRes {
    private BabyData babyData;
    private Long puId;
    /**
     * Stored as a boxed Integer rather than a Date and null until set; this class does not define
     * how it is encoded.
     */
    private Integer preDate;
    /**
     * Cards keep the order they were given in; the class neither sorts nor filters the list.
     */
    private List<PregnantCard> cardList;
    private Relative relative;
    private OptAdOverlay ptOverlay;

    public BabyData getBabyData() {
        return babyData;
    }

    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }

    public Long getPuId() {
        return puId;
    }

    public void setPuId(Long puId) {
        this.puId = puId;
    }

    public List<PregnantCard> getCardList() {
        return cardList;
    }

    public Integer getPreDate() {
        return preDate;
    }

    public void setPreDate(Integer preDate) {
        this.preDate = preDate;
    }

    public void setCardList(List<PregnantCard> cardList) {
        this.cardList = cardList;
    }

    public Relative getRelative() {
        return relative;
    }

    public void setRelative(Relative relative) {
        this.relative = relative;
    }

    public OptAdOverlay getPtOverlay() {
        return ptOverlay;
    }

    public void setPtOverlay(OptAdOverlay ptOverlay) {
        this.ptOverlay = ptOverlay;
    }
}
