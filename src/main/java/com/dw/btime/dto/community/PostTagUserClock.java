/*
 * Holds one user clock entry: a title, a button title, an innerUrl and a Long tid. It extends
 * BaseObject and stores each value as given.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.base.BaseObject;

public class PostTagUserClock extends BaseObject {
    private String buttonTitle;
    private String innerUrl;
    /**
     * Boxed Long, null until set.
     */
    private Long   tid;
    private String title;

    public String getButtonTitle() {
        return buttonTitle;
    }

    public void setButtonTitle(String buttonTitle) {
        this.buttonTitle = buttonTitle;
    }

    public String getInnerUrl() {
        return innerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }

    public Long getTid() {
        return tid;
    }

    public void setTid(Long tid) {
        this.tid = tid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
