/*
 * Adds a list of ActivityStatis entries, a LitClass and three separate Activity references, for
 * the latest like, photo and video activity, to CommonRes.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class ActivityStatisListRes extends CommonRes {
    /**
     * These three Activity fields are independent of the list; nothing here picks them from its
     * entries, so each must be set on its own.
     */
    private Activity latestLikeAct;
    private Activity latestPhotoAct;
    private Activity latestVideoAct;
    /**
     * Returned as the same instance that was set, not a copy.
     */
    private List<ActivityStatis> list;
    private LitClass litClass;

    public Activity getLatestLikeAct() {
        return latestLikeAct;
    }

    public void setLatestLikeAct(Activity latestLikeAct) {
        this.latestLikeAct = latestLikeAct;
    }

    public Activity getLatestPhotoAct() {
        return latestPhotoAct;
    }

    public void setLatestPhotoAct(Activity latestPhotoAct) {
        this.latestPhotoAct = latestPhotoAct;
    }

    public Activity getLatestVideoAct() {
        return latestVideoAct;
    }

    public void setLatestVideoAct(Activity latestVideoAct) {
        this.latestVideoAct = latestVideoAct;
    }

    public List<ActivityStatis> getList() {
        return list;
    }

    public void setList(List<ActivityStatis> list) {
        this.list = list;
    }

    public LitClass getLitClass() {
        return litClass;
    }

    public void setLitClass(LitClass litClass) {
        this.litClass = litClass;
    }
}
