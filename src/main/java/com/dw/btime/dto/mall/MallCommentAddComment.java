/*
 * Carries the input for adding a comment: text data, a gid and an Integer rate. None of them is
 * checked, and all three may be null.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class MallCommentAddComment implements Serializable {
    private String  data;
    private Long    gid;
    private Integer rate;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Long getGid() {
        return gid;
    }

    public void setGid(Long gid) {
        this.gid = gid;
    }

    public Integer getRate() {
        return rate;
    }

    public void setRate(Integer rate) {
        this.rate = rate;
    }
}
