/*
 * Groups an event topic, its icon, a list of trial reports and a url. It implements Serializable
 * directly instead of extending BaseObject as the neighbouring classes do.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.community.event.CommunityEventTopic;
import com.dw.btime.dto.community.event.CommunityTrialReport;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an instance succeeds only if CommunityEventTopic, CommunityTrialReport and
 * the List implementation in use are also serializable. Otherwise it throws a
 * NotSerializableException.
 */
public class EventTrialReport implements Serializable{

    private String topicIcon;
    private CommunityEventTopic eventTopic;
    private List<CommunityTrialReport> reports;
    private String url;

    public String getTopicIcon() {
        return topicIcon;
    }

    public void setTopicIcon(String topicIcon) {
        this.topicIcon = topicIcon;
    }

    public CommunityEventTopic getEventTopic() {
        return eventTopic;
    }

    public void setEventTopic(CommunityEventTopic eventTopic) {
        this.eventTopic = eventTopic;
    }

    public List<CommunityTrialReport> getReports() {
        return reports;
    }

    public void setReports(List<CommunityTrialReport> reports) {
        this.reports = reports;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
