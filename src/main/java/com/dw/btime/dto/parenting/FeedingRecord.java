/*
 * Serializable feeding record holding a list of FeedingRecordItem entries, a date, a babyInfo
 * string and a list of ActionSummary entries. Each setter stores the reference it is given, and
 * each getter returns that same reference.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class FeedingRecord  implements Serializable {
    private List<FeedingRecordItem> list;

    private Date date;
    private String babyInfo;

    /**
     * Nothing in this class derives summaries from list, so the two are set separately and can
     * disagree.
     */
    private List<ActionSummary> summaries;

    public List<FeedingRecordItem> getList() {
        return list;
    }

    public void setList(List<FeedingRecordItem> list) {
        this.list = list;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getBabyInfo() {
        return babyInfo;
    }

    public void setBabyInfo(String babyInfo) {
        this.babyInfo = babyInfo;
    }

    public List<ActionSummary> getSummaries() {
        return summaries;
    }

    public void setSummaries(List<ActionSummary> summaries) {
        this.summaries = summaries;
    }
}
