/*
 * Serializable pair of a BabyData and a URL string, used as the element type of the list in
 * AssistantEvaluationBabyListPage; neither field is checked or given a default.
 */
package com.dw.btime.dto.parentassist;

import com.dw.baby.dto.BabyData;

import java.io.Serializable;

public class AssistantEvaluationBabyData implements Serializable {
    private BabyData babyData;
    private String url;

    public BabyData getBabyData() {
        return babyData;
    }

    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
