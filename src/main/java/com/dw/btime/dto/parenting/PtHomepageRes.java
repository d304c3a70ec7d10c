/*
 * Response for the parenting home page. To the common response fields it adds the current baby's
 * data, the Relative entry, the list of cards, an overlay and a preterm-labor page. Each part is a
 * separate reference that may be null, so a screen built from it has to check each one before use,
 * and the card list keeps the order in which it was given.
 */
package com.dw.btime.dto.parenting;

import com.dw.baby.dto.BabyData;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.overlay.OptAdOverlay;

import java.util.List;

public class PtHomepageRes extends CommonRes {
    private BabyData babyData;
    private Relative relative;
    private List<ParentingCard> cardList;
    private OptAdOverlay ptOverlay;
    private PretermLaborPage pretermLaborPage;

    public BabyData getBabyData() {
        return babyData;
    }

    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }

    public Relative getRelative() {
        return relative;
    }

    public void setRelative(Relative relative) {
        this.relative = relative;
    }

    public List<ParentingCard> getCardList() {
        return cardList;
    }

    public void setCardList(List<ParentingCard> cardList) {
        this.cardList = cardList;
    }

    public OptAdOverlay getPtOverlay() {
        return ptOverlay;
    }

    public void setPtOverlay(OptAdOverlay ptOverlay) {
        this.ptOverlay = ptOverlay;
    }

    public PretermLaborPage getPretermLaborPage() {
        return pretermLaborPage;
    }

    public void setPretermLaborPage(PretermLaborPage pretermLaborPage) {
        this.pretermLaborPage = pretermLaborPage;
    }
}
