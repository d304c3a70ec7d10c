/*
 * Response carrying an event topic, a list of trial reports, one separate report and an Integer
 * status, on top of the common response fields. The single report is held apart from the list, so
 * it can travel alongside the full list. Status is boxed and may be null.
 */
package com.dw.btime.dto.event;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class TrialReportListRes extends CommonRes {

    private EventTopic eventTopic;

    private List<TrialReport> reportList;

    private TrialReport trialReport;

    private Integer status;

    public EventTopic getEventTopic() {
        return eventTopic;
    }

    public void setEventTopic(EventTopic eventTopic) {
        this.eventTopic = eventTopic;
    }

    public TrialReport getTrialReport() {
        return trialReport;
    }

    public void setTrialReport(TrialReport trialReport) {
        this.trialReport = trialReport;
    }

    public List<TrialReport> getReportList() {
        return reportList;
    }

    public void setReportList(List<TrialReport> reportList) {
        this.reportList = reportList;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
