/*
 * Response that adds a list of overlay ads to the common fields of CommonRes; the list is null,
 * not empty, until it is set.
 */
package com.dw.btime.dto;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class AdOverlayListRes extends CommonRes{

    private List<AdOverlay> overlayList;

    public List<AdOverlay> getOverlayList() {
        return overlayList;
    }

    public void setOverlayList(List<AdOverlay> overlayList) {
        this.overlayList = overlayList;
    }
}
