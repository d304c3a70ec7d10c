/*
 * Sticker category at the top of a category, series, sticker nesting. It holds an scId, a title
 * and its AuthoringStickerSeries list. Each series also has an scId field, but nothing here makes
 * it match this one.
 */
package com.dranoria.bbstory.dto.authoring.api;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class AuthoringStickerCategory extends BaseObject{

    private Long scId;
    private String title;
    private List<AuthoringStickerSeries> serieses;

    public Long getScId() {
        return scId;
    }

    public void setScId(Long scId) {
        this.scId = scId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<AuthoringStickerSeries> getSerieses() {
        return serieses;
    }

    public void setSerieses(List<AuthoringStickerSeries> serieses) {
        this.serieses = serieses;
    }
}
