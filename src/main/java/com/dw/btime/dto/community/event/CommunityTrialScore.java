/*
 * Holds one scoring entry of a trial report: an id, a factor string, an integer score and an
 * Integer defaultFactor marker, each with a direct getter and setter. No range is enforced on
 * score, and every field may be null until set.
 */
package com.dw.btime.dto.community.event;

import java.io.Serializable;

public class CommunityTrialScore implements Serializable {

    private Long id;
    private String scoreFactor;
    private Integer score;
    private Integer defaultFactor;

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
