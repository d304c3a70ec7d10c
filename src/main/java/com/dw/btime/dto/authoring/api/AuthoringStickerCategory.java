/*
 * Groups sticker series under one scId and title and extends BaseObject; each
 * AuthoringStickerSeries in serieses also carries its own scId.
 */
package com.dw.btime.dto.authoring.api;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class AuthoringStickerCategory extends BaseObject {
    private static final long serialVersionUID = 3095493580617144514L;

    private Long scId;
    /**
     * Null, not an empty list, when the server leaves it out, so check it before iterating.
     */
    private List<AuthoringStickerSeries> serieses;
    private String title;

    public Long getScId() {
        return scId;
    }

    public void setScId(Long scId) {
        this.scId = scId;
    }

    public List<AuthoringStickerSeries> getSerieses() {
        return serieses;
    }

    public void setSerieses(List<AuthoringStickerSeries> serieses) {
        this.serieses = serieses;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
