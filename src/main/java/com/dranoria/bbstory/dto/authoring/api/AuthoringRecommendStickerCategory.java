/*
 * Recommended sticker category carrying its recoScId, a title, the stickers it groups, and a
 * reminder window given by a start and an end Date. Getters and setters pass references straight
 * through. The Date objects and the sticker list are therefore shared with the caller, and
 * mutating them changes this object's state.
 */
package com.dranoria.bbstory.dto.authoring.api;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

public class AuthoringRecommendStickerCategory extends BaseObject{

    private Long recoScId;
    private String title;
    private List<AuthoringSticker> stickers;
    /**
     * Neither end of the window is checked against the other, and a start later than the end is
     * stored as it is.
     */
    private Date remindStartTime;
    private Date remindEndTime;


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

    public Long getRecoScId() {
        return recoScId;
    }

    public void setRecoScId(Long recoScId) {
        this.recoScId = recoScId;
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
