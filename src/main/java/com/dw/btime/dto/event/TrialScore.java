/*
 * Serializable score entry for a trial report, holding an id, a factor label, an Integer score and
 * a default flag.
 */
package com.dw.btime.dto.event;

import java.io.Serializable;

public class TrialScore implements Serializable{

    private Long id;

    private String scoreFactor;

    private Integer score;

    /**
     * Boxed, so it may be null, and unboxing it without a null check throws a
     * NullPointerException.
     */
    private Integer defaultFactor;//1表示这条分数为默认范围分数

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getScoreFactor() {
        return scoreFactor;
    }

    public void setScoreFactor(String scoreFactor) {
        this.scoreFactor = scoreFactor;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Integer getDefaultFactor() {
        return defaultFactor;
    }

    public void setDefaultFactor(Integer defaultFactor) {
        this.defaultFactor = defaultFactor;
    }
}
