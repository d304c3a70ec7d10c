/*
 * Response for one page of sticker series, shaped like AuthoringStickerCategoryListRes: a list
 * plus listId, startId and startIndex, all nullable, on top of CommonRes.
 */
package com.dw.btime.dto.authoring.api;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

/**
 * Response data of the AuthoringStickerSeriesList request.
 * Fields the server leaves out stay null.
 */
public class AuthoringStickerSeriesListRes extends CommonRes {
    private static final long serialVersionUID = 773686833866386894L;

    private Long listId;
    private List<AuthoringStickerSeries> serieses;
    private Long startId;
    /**
     * Integer rather than int; reading it into an int when the server left it out throws
     * NullPointerException, so supply a default first.
     */
    private Integer startIndex;

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public List<AuthoringStickerSeries> getSerieses() {
        return serieses;
    }

    public void setSerieses(List<AuthoringStickerSeries> serieses) {
        this.serieses = serieses;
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
