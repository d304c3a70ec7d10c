/*
 * Bundles BabyData and a MsgBabyTask with title, detail and url strings into one Serializable
 * object. Each setter stores its argument unchanged. Java serialization of this object needs both
 * BabyData and MsgBabyTask to be serializable, because they are non-transient fields.
 */
package com.dw.btime.dto.msg;

import com.dw.baby.dto.BabyData;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class MsgAssistantTask implements Serializable {
    /**
     * Editing this constant breaks deserialization of instances written before the change.
     */
    private static final long serialVersionUID = 5894729661033744752L;

    private BabyData babyData;
    private String detail;
    private MsgBabyTask task;
    private String title;
    private String url;

    public BabyData getBabyData() {
        return babyData;
    }

    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public MsgBabyTask getTask() {
        return task;
    }

    public void setTask(MsgBabyTask task) {
        this.task = task;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
