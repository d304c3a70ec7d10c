/*
 * Describes one recommended sticker category: an id, a title, a list of stickers and a reminder
 * window given as two Dates, and it extends BaseObject. Each AuthoringSticker in the list also
 * carries a recoScId field of its own.
 */
package com.dw.btime.dto.authoring.api;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class AuthoringRecommendStickerCategory extends BaseObject {
    private static final long serialVersionUID = 5378972310858991830L;

    private Long recoScId;
    /**
     * Both reminder Dates are optional and unchecked; the class does not keep remindStartTime
     * before remindEndTime, so callers must handle either being null.
     */
    private Date remindEndTime;
    private Date remindStartTime;
    private List<AuthoringSticker> stickers;
    private String title;

    public Long getRecoScId() {
        return recoScId;
    }

    public void setRecoScId(Long recoScId) {
        this.recoScId = recoScId;
    }

    public Date getRemindEndTime() {
        return remindEndTime;
    }

    public void setRemindEndTime(Date remindEndTime) {
        this.remindEndTime = remindEndTime;
    }

    public Date getRemindStartTime() {
        return remindStartTime;
    }

    public void setRemindStartTime(Date remindStartTime) {
        this.remindStartTime = remindStartTime;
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
