/*
 * One titled group of search results, holding a list of SearchItem entries tagged with libType and
 * a needMore flag, each with a plain getter and setter.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.SearchItem;

import java.io.Serializable;
import java.util.List;

public class SearchGroup implements Serializable {
    private Integer libType;

    private List<SearchItem> list;
    /**
     * Primitive boolean, so it reads false when never set, whereas libType reads null.
     */
    private boolean needMore;
    private String title;

    public Integer getLibType() {
        return libType;
    }

    public void setLibType(Integer libType) {
        this.libType = libType;
    }

    public List<SearchItem> getList() {
        return list;
    }

    public void setList(List<SearchItem> list) {
        this.list = list;
    }

    public boolean isNeedMore() {
        return needMore;
    }

    public void setNeedMore(boolean needMore) {
        this.needMore = needMore;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
