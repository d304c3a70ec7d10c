/*
 * Describes a single sticker: ids stored under the names scId, ssId and recoScId, picture and
 * thumbnail strings, layout numbers, a type and an optional nested AuthoringStickerWord. All
 * fields are nullable boxed or reference types. Each is set and read on its own, with no
 * validation and no derived values.
 */
package com.dw.btime.dto.authoring.api;

import com.dw.btime.dto.base.BaseObject;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class AuthoringSticker extends BaseObject {
    private static final long serialVersionUID = 1181789108933908292L;

    /**
     * Double, the only floating-point value here; it is null when absent, so check it before
     * unboxing to double.
     */
    private Double defaultScale;
    private Integer height;
    /**
     * marginX and marginY are Integers like width and height; the nested word object keeps its own
     * separate width, height, marginX and marginY.
     */
    private Integer marginX;
    private Integer marginY;
    private String picture;
    private Integer position;
    /**
     * scId, ssId and recoScId share their names with fields of AuthoringStickerCategory,
     * AuthoringStickerSeries and AuthoringRecommendStickerCategory, but nothing here checks that
     * the values agree.
     */
    private Long recoScId;
    private Long scId;
    private Long sid;
    private Long ssId;
    private String thumbnail;
    private Integer type;
    private Integer width;
    private AuthoringStickerWord word;

    public Double getDefaultScale() {
        return defaultScale;
    }

    public void setDefaultScale(Double defaultScale) {
        this.defaultScale = defaultScale;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getMarginX() {
        return marginX;
    }

    public void setMarginX(Integer marginX) {
        this.marginX = marginX;
    }

    public Integer getMarginY() {
        return marginY;
    }

    public void setMarginY(Integer marginY) {
        this.marginY = marginY;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Long getRecoScId() {
        return recoScId;
    }

    public void setRecoScId(Long recoScId) {
        this.recoScId = recoScId;
    }

    public Long getScId() {
        return scId;
    }

    public void setScId(Long scId) {
        this.scId = scId;
    }

    public Long getSid() {
        return sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }

    public Long getSsId() {
        return ssId;
    }

    public void setSsId(Long ssId) {
        this.ssId = ssId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public AuthoringStickerWord getWord() {
        return word;
    }

    public void setWord(AuthoringStickerWord word) {
        this.word = word;
    }
}
