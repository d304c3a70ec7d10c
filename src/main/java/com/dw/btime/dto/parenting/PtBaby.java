/*
 * Wraps one baby's BabyData together with per-baby counters and flags: unread news, uncompleted
 * tasks, reminder counts, whether the baby was just added or is new, a pregnancy flag and forced
 * display text. All fields are boxed, so each one can be null, and callers must handle null
 * separately from zero or false.
 */
package com.dw.btime.dto.parenting;

import com.dw.baby.dto.BabyData;
import com.dw.btime.dto.base.BaseObject;

public class PtBaby extends BaseObject {
    private BabyData babyData;
    private Integer unreadNews;
    private Integer uncompletedTask;
    private Integer remindNum;
    private Boolean firstTimeAddBaby;
    /**
     * remindCount is a Long while remindNum is an Integer. The two are independent fields, and
     * nothing here keeps them equal.
     */
    private Long remindCount;
    private Boolean babyNew;
    //是否是孕期
    private transient Boolean preg;
    //强制显示的文案
    private String forceContent;

    public BabyData getBabyData() {
        return babyData;
    }

    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }

    public Integer getUnreadNews() {
        return unreadNews;
    }

    public void setUnreadNews(Integer unreadNews) {
        this.unreadNews = unreadNews;
    }

    public Integer getUncompletedTask() {
        return uncompletedTask;
    }

    public void setUncompletedTask(Integer uncompletedTask) {
        this.uncompletedTask = uncompletedTask;
    }

    public Integer getRemindNum() {
        return remindNum;
    }

    public void setRemindNum(Integer remindNum) {
        this.remindNum = remindNum;
    }

    public Boolean getFirstTimeAddBaby() {
        return firstTimeAddBaby;
    }

    public void setFirstTimeAddBaby(Boolean firstTimeAddBaby) {
        this.firstTimeAddBaby = firstTimeAddBaby;
    }

    public Long getRemindCount() {
        return remindCount;
    }

    public void setRemindCount(Long remindCount) {
        this.remindCount = remindCount;
    }

    public Boolean getBabyNew() {
        return babyNew;
    }

    public void setBabyNew(Boolean babyNew) {
        this.babyNew = babyNew;
    }

    public Boolean getPreg() {
        return preg;
    }

    public void setPreg(Boolean preg) {
        this.preg = preg;
    }

    public String getForceContent() {
        return forceContent;
    }

    public void setForceContent(String forceContent) {
        this.forceContent = forceContent;
    }
}
