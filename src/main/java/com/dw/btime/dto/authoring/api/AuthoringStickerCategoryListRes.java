/*
 * Response carrying one page of sticker categories with three paging values, listId, startId and
 * startIndex, on top of CommonRes; every field is null when the server omits it.
 */
package com.dw.btime.dto.authoring.api;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

/**
 * Response data of the AuthoringStickerCategoryList request.
 * Fields the server leaves out stay null.
 */
public class AuthoringStickerCategoryListRes extends CommonRes {
    private static final long serialVersionUID = 3406530256479204677L;

    private List<AuthoringStickerCategory> categories;
    private Long listId;
    /**
     * startId is a Long and startIndex is an Integer, two separate values; neither is derived from
     * the other or from the size of categories.
     */
    private Long startId;
    private Integer startIndex;

    public List<AuthoringStickerCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<AuthoringStickerCategory> categories) {
        this.categories = categories;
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

    public Integer getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }
}
