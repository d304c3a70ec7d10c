/*
 * Carries four Integer values, start, count, identity and status, used as post search parameters.
 * Nothing here checks that they are set or in range, so null or negative values pass through
 * unchanged.
 */
package com.dw.btime.dto.community.opt;

import java.io.Serializable;

public class PostSearchBean implements Serializable {
    private Integer count;
    private Integer identity;
    private Integer start;
    private Integer status;

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getIdentity() {
        return identity;
    }

    public void setIdentity(Integer identity) {
        this.identity = identity;
    }

    public Integer getStart() {
        return start;
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
