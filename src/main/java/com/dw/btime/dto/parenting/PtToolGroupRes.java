/*
 * Response wrapper that adds an ordered list of PtToolGroup entries to CommonRes; the list is held
 * by reference and is null until set.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class PtToolGroupRes extends CommonRes {
    private List<PtToolGroup> groups;

    public List<PtToolGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<PtToolGroup> groups) {
        this.groups = groups;
    }
}
