/*
 * Wraps a list of IMMessageCollection entries and an updateTime, on top of whatever CommonRes
 * supplies.
 */
package com.dw.btime.dto.im;

import com.dw.btime.dto.commons.CommonRes;

import java.util.Date;
import java.util.List;

/**
 * Response data of the IMMessageCollectionList request.
 * Fields the server leaves out stay null.
 */
public class IMMessageCollectionListRes extends CommonRes {
    private static final long serialVersionUID = 7329400019014452565L;

    private List<IMMessageCollection> list;
    /**
     * Here updateTime is a Date, unlike the Long updateTime on each IMMessageCollection entry.
     */
    private Date updateTime;

    public List<IMMessageCollection> getList() {
        return list;
    }

    /**
     * Keeps the caller's own list reference, so later edits to that list show through getList.
     */
    public void setList(List<IMMessageCollection> list) {
        this.list = list;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
