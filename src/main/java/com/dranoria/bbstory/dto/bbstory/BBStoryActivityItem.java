/*
 * Serializable record of a template id, a story type code and a timing value. All three are boxed
 * and nullable, with plain accessors.
 */
package com.dranoria.bbstory.dto.bbstory;

import java.io.Serializable;

public class BBStoryActivityItem implements Serializable {

    private static final long serialVersionUID = -4147587541700726021L;
    private Long  tempateId;
    private Integer storyType;
    /**
     * timing is a Long with no stated unit, and nothing here converts or checks it.
     */
    private Long timing;

    public Long getTempateId() {
        return tempateId;
    }

    public void setTempateId(Long tempateId) {
        this.tempateId = tempateId;
    }

    public Integer getStoryType() {
        return storyType;
    }

    public void setStoryType(Integer storyType) {
        this.storyType = storyType;
    }

    public Long getTiming() {
        return timing;
    }

    public void setTiming(Long timing) {
        this.timing = timing;
    }

}
