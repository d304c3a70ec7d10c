/*
 * Serializable pair of baby-id lists, one marked visible and one marked invisible. The setters
 * store the given lists directly, so callers share them, and no check stops the same id from
 * appearing in both lists.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;
import java.util.List;

public class ParentingShowBaby implements Serializable {
    private List<Long> visibleBids;
    private List<Long> invisibleBids;

    public List<Long> getVisibleBids() {
        return visibleBids;
    }

    public void setVisibleBids(List<Long> visibleBids) {
        this.visibleBids = visibleBids;
    }

    public List<Long> getInvisibleBids() {
        return invisibleBids;
    }

    public void setInvisibleBids(List<Long> invisibleBids) {
        this.invisibleBids = invisibleBids;
    }
}
