/*
 * Holds one sticker series as an ssId, an scId, a title and a list of AuthoringSticker objects; it
 * implements Serializable directly rather than through BaseObject.
 */
package com.dw.btime.dto.authoring.api;

import java.io.Serializable;
import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class AuthoringStickerSeries implements Serializable {
    private static final long serialVersionUID = 7562949009030111749L;

    private Long scId;
    private Long ssId;
    /**
     * The stickers in this list also carry scId and ssId, and nothing here keeps those equal to
     * this series' values.
     */
    private List<AuthoringSticker> stickers;
    private String title;

    public Long getScId() {
        return scId;
    }

    public void setScId(Long scId) {
        this.scId = scId;
    }

    public Long getSsId() {
        return ssId;
    }

    public void setSsId(Long ssId) {
        this.ssId = ssId;
    }

    public List<AuthoringSticker> getStickers() {
        return stickers;
    }

    public void setStickers(List<AuthoringSticker> stickers) {
        this.stickers = stickers;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
