/*
 * Holds one results page: title, subTitle, ageTitle and url strings plus a list of
 * AssistantMilestonePercent entries, each field null until set.
 */
package com.dw.btime.dto.parentassist;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class AssistantEvaluationPercentPage extends BaseObject {
    private String ageTitle;
    /**
     * Kept by reference, so the caller that passed the list to setPercentList still shares it. No
     * copy or sort is made here.
     */
    private List<AssistantMilestonePercent> percentList;
    private String subTitle;
    private String title;
    private String url;

    public String getAgeTitle() {
        return ageTitle;
    }

    public void setAgeTitle(String ageTitle) {
        this.ageTitle = ageTitle;
    }

    public List<AssistantMilestonePercent> getPercentList() {
        return percentList;
    }

    public void setPercentList(List<AssistantMilestonePercent> percentList) {
        this.percentList = percentList;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
