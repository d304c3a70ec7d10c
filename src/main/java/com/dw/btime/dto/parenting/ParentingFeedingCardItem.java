/*
 * Holds one feeding card item: a summary, a detail text, a button title, a url, a Long rid and an
 * Integer action code, each with a plain getter and setter.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.base.BaseObject;

public class ParentingFeedingCardItem extends BaseObject {
    /**
     * action is a raw Integer; the class defines no values for it and does not tie it to btnTitle
     * or url.
     */
    private Integer action;
    private String btnTitle;
    private String detail;
    private Long rid;
    private String summary;
    private String url;

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public String getBtnTitle() {
        return btnTitle;
    }

    public void setBtnTitle(String btnTitle) {
        this.btnTitle = btnTitle;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public Long getRid() {
        return rid;
    }

    public void setRid(Long rid) {
        this.rid = rid;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
