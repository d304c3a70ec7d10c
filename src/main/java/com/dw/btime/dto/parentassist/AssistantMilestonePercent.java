/*
 * Serializable record of a title with a percentage held twice, once as display text and once as an
 * Integer.
 */
package com.dw.btime.dto.parentassist;

import java.io.Serializable;

public class AssistantMilestonePercent implements Serializable {
    private String title;
    /**
     * The two percent fields are set separately and neither is derived from the other, so a caller
     * that fills one must fill the other to keep them consistent.
     */
    private String percentString;
    private Integer percentInteger;

    public AssistantMilestonePercent() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPercentString() {
        return percentString;
    }

    public void setPercentString(String percentString) {
        this.percentString = percentString;
    }

    public Integer getPercentInteger() {
        return percentInteger;
    }

    public void setPercentInteger(Integer percentInteger) {
        this.percentInteger = percentInteger;
    }
}
