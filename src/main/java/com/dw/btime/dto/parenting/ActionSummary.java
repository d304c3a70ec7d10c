/*
 * Pairs an integer action code with a summary string; both are nullable and stored exactly as set.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class ActionSummary implements Serializable {
    private Integer action;
    private String summary;

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
