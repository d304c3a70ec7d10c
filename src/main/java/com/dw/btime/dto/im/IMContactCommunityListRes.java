/*
 * Response type with a list of IMContactCommunity entries and a list-level updateTime Date. That
 * date is kept apart from each entry's own updateTime, and nothing here sets one from the other.
 */
package com.dw.btime.dto.im;

import com.dw.btime.dto.commons.CommonRes;

import java.util.Date;
import java.util.List;

/**
 * Response data of the IMContactCommunityList request.
 * Fields the server leaves out stay null.
 */
public class IMContactCommunityListRes extends CommonRes {
    /**
     * A fixed serialVersionUID lets serialized instances read back across builds.
     */
    private static final long serialVersionUID = 3481051448544746064L;

    private List<IMContactCommunity> list;
    private Date updateTime;

    public List<IMContactCommunity> getList() {
        return list;
    }

    public void setList(List<IMContactCommunity> list) {
        this.list = list;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
