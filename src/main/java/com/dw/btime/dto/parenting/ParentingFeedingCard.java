/*
 * Card subtype that adds a list of ParentingFeedingCardItem entries and two URL strings,
 * historyUrl and recordUrl, to the ParentingBaseCard fields.
 */
package com.dw.btime.dto.parenting;

import java.util.List;

public class ParentingFeedingCard extends ParentingBaseCard {
    private List<ParentingFeedingCardItem> list;
    /**
     * Both URLs are plain strings with no format check and may be null.
     */
    private String historyUrl;
    private String recordUrl;

    public List<ParentingFeedingCardItem> getList() {
        return list;
    }

    public void setList(List<ParentingFeedingCardItem> list) {
        this.list = list;
    }

    public String getHistoryUrl() {
        return historyUrl;
    }

    public void setHistoryUrl(String historyUrl) {
        this.historyUrl = historyUrl;
    }

    public String getRecordUrl() {
        return recordUrl;
    }

    public void setRecordUrl(String recordUrl) {
        this.recordUrl = recordUrl;
    }
}
