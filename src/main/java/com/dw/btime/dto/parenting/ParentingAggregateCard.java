/*
 * Card data holder that adds an item list, three text fields and an index to everything it
 * inherits from ParentingBaseCard. Each getter returns the stored reference and each setter
 * replaces it, with no checks and no copying.
 */
package com.dw.btime.dto.parenting;

import java.util.List;

public class ParentingAggregateCard extends ParentingBaseCard {

    private List<ParentingAggregateItem> list;
    private String content;
    /**
     * Primitive int, so an unset index reads as 0 rather than null, unlike the boxed fields of the
     * base card.
     */
    private int cardIndex;
    private String uncompletedContent;
    private String completedContent;

    public List<ParentingAggregateItem> getList() {
        return list;
    }

    public void setList(List<ParentingAggregateItem> list) {
        this.list = list;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCardIndex() {
        return cardIndex;
    }

    public void setCardIndex(int cardIndex) {
        this.cardIndex = cardIndex;
    }

    public String getUncompletedContent() {
        return uncompletedContent;
    }

    public void setUncompletedContent(String uncompletedContent) {
        this.uncompletedContent = uncompletedContent;
    }

    public String getCompletedContent() {
        return completedContent;
    }

    public void setCompletedContent(String completedContent) {
        this.completedContent = completedContent;
    }
}
