/*
 * Carries the stickers list of an AuthoringStickerFeeds answer together with listId, loadMore,
 * startId and startIndex, on top of what CommonRes holds. Each field is stored as given and can be
 * null.
 */
package com.dranoria.videoedit.dto.authoring.api;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

/**
 * Response data of the AuthoringStickerFeeds request.
 * Fields the server leaves out stay null.
 */
public class AuthoringStickerFeedsRes extends CommonRes {
    private static final long serialVersionUID = 7893946429344115365L;

    private Long listId;
    /**
     * A Boolean, so a missing flag is null, and testing it directly in an if throws
     * NullPointerException.
     */
    private Boolean loadMore;
    private Long startId;
    private Integer startIndex;
    /**
     * The list is stored by reference, not copied, so changes to it outside are visible through
     * getStickers.
     */
    private List<AuthoringSticker> stickers;

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public Boolean getLoadMore() {
        return loadMore;
    }

    public void setLoadMore(Boolean loadMore) {
        this.loadMore = loadMore;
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

    public List<AuthoringSticker> getStickers() {
        return stickers;
    }

    public void setStickers(List<AuthoringSticker> stickers) {
        this.stickers = stickers;
    }
}
