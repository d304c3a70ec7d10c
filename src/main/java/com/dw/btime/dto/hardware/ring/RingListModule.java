/*
 * Serializable group of Ring entries under a moduleTitle, with an Integer type. ringList is stored
 * and returned by reference, so a caller editing the returned list edits this module. The list may
 * be null or empty.
 */
package com.dw.btime.dto.hardware.ring;

import java.io.Serializable;
import java.util.List;

public class RingListModule implements Serializable {
    private String     moduleTitle;
    private List<Ring> ringList;
    private Integer    type;

    public String getModuleTitle() {
        return moduleTitle;
    }

    public void setModuleTitle(String moduleTitle) {
        this.moduleTitle = moduleTitle;
    }

    public List<Ring> getRingList() {
        return ringList;
    }

    public void setRingList(List<Ring> ringList) {
        this.ringList = ringList;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
