/*
 * Extends CommonRes with bid, a title and an Integer type. All three stay null until their setters
 * run, and no value is checked.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.CommonRes;

public class PtUnitTypeRes extends CommonRes {
    private Long bid;
    private String title;
    private Integer type;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
