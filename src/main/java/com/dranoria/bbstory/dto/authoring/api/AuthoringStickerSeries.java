/*
 * Sticker series with its own ssId, the scId of a category, a title and the stickers in the
 * series. Nothing here ties scId to the category whose list contains this series, so callers must
 * keep the two consistent.
 */
package com.dranoria.bbstory.dto.authoring.api;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class AuthoringStickerSeries extends BaseObject{

    private Long ssId;
    private Long scId;
    private String title;
    private List<AuthoringSticker> stickers;

    public Long getSsId() {
        return ssId;
    }

    public void setSsId(Long ssId) {
        this.ssId = ssId;
    }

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

    public List<AuthoringSticker> getStickers() {
        return stickers;
    }

    public void setStickers(List<AuthoringSticker> stickers) {
        this.stickers = stickers;
    }
}
