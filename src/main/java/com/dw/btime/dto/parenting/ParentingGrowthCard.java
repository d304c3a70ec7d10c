/*
 * Card subtype that adds a list of GrowthData entries, two URL and button-title pairs and a
 * ParentingPretermModule to the ParentingBaseCard fields. All of them are stored and returned
 * without checks.
 */
package com.dw.btime.dto.parenting;

import java.util.List;

public class ParentingGrowthCard extends ParentingBaseCard {
    private List<GrowthData> list;
    /**
     * Each URL has a matching title field beside it: recordUrl with recordBtnTitle and historyUrl
     * with historyBtnTitle. Each field is set on its own, and nothing keeps the pairs together.
     */
    private String recordUrl;
    private String recordBtnTitle;
    private String historyUrl;
    private String historyBtnTitle;
    /**
     * Null until setPretermModule is called.
     */
    private ParentingPretermModule pretermModule;

    public List<GrowthData> getList() {
        return list;
    }

    public void setList(List<GrowthData> list) {
        this.list = list;
    }

    public String getRecordUrl() {
        return recordUrl;
    }

    public void setRecordUrl(String recordUrl) {
        this.recordUrl = recordUrl;
    }

    public String getRecordBtnTitle() {
        return recordBtnTitle;
    }

    public void setRecordBtnTitle(String recordBtnTitle) {
        this.recordBtnTitle = recordBtnTitle;
    }

    public String getHistoryUrl() {
        return historyUrl;
    }

    public void setHistoryUrl(String historyUrl) {
        this.historyUrl = historyUrl;
    }

    public String getHistoryBtnTitle() {
        return historyBtnTitle;
    }

    public void setHistoryBtnTitle(String historyBtnTitle) {
        this.historyBtnTitle = historyBtnTitle;
    }

    public ParentingPretermModule getPretermModule() {
        return pretermModule;
    }

    public void setPretermModule(ParentingPretermModule pretermModule) {
        this.pretermModule = pretermModule;
    }
}
