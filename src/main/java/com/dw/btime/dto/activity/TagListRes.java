/*
 * Response type holding a list of ActivityTag plus a cursor string and a loadMore flag, on top of
 * the fields inherited from CommonRes. The getters and setters only store and return values.
 */
package com.dw.btime.dto.activity;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class TagListRes extends CommonRes {

    private static final long serialVersionUID = 2131314564271729812L;
    /**
     * Boxed Boolean, so it can be null. Unboxing it into a boolean without a null check throws
     * NullPointerException.
     */
    private Boolean loadMore;
    /**
     * The class treats the cursor as an opaque string and never parses or checks it.
     */
    private String cursor;
    private List<ActivityTag> list;

    public Boolean getLoadMore() {
        return loadMore;
    }

    public void setLoadMore(Boolean loadMore) {
        this.loadMore = loadMore;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public List<ActivityTag> getList() {
        return list;
    }

    public void setList(List<ActivityTag> list) {
        this.list = list;
    }
}
