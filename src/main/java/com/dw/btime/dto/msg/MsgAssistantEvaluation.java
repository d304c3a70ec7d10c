/*
 * Bundles BabyData, an evaId, a random Integer, a MsgTimeline, and title, content, detail and url
 * strings into one Serializable object. Each accessor reads or writes one field directly, with no
 * checks. The fixed serialVersionUID keeps earlier serialized instances readable as long as later
 * field changes stay compatible.
 */
package com.dw.btime.dto.msg;

import com.dw.baby.dto.BabyData;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class MsgAssistantEvaluation implements Serializable {
    /**
     * Changing this value makes Java deserialization of instances written with the old value fail
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 7593930999727726452L;

    /**
     * For this object to serialize, BabyData and MsgTimeline must also be serializable, since both
     * are held as plain non-transient fields.
     */
    private BabyData babyData;
    private String content;
    private String detail;
    private Long evaId;
    /**
     * A boxed Integer, so it is null until set; nothing here generates its value.
     */
    private Integer random;
    private MsgTimeline timeline;
    private String title;
    private String url;

    public BabyData getBabyData() {
        return babyData;
    }

    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public Long getEvaId() {
        return evaId;
    }

    public void setEvaId(Long evaId) {
        this.evaId = evaId;
    }

    public Integer getRandom() {
        return random;
    }

    public void setRandom(Integer random) {
        this.random = random;
    }

    public MsgTimeline getTimeline() {
        return timeline;
    }

    public void setTimeline(MsgTimeline timeline) {
        this.timeline = timeline;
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
