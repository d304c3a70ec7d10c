/*
 * A CommonRes response that wraps the recipe home page together with paging cursors: a start
 * index, a list id and a start id. The cursors are boxed and separate from homepage, so any of
 * them may be null while homepage is set.
 */
package com.dw.btime.dto.recipe;

import com.dw.btime.dto.commons.CommonRes;

public class LibRecipeHomepageRes extends CommonRes {
    private LibRecipeHomepage homepage;
    private Integer startIndex;
    private Long listId;
    private Long startId;

    public LibRecipeHomepage getHomepage() {
        return homepage;
    }

    public void setHomepage(LibRecipeHomepage homepage) {
        this.homepage = homepage;
    }

    public Integer getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }
}
