/*
 * Extends CommonRes with three timeline results: a switch for the works entry, a header overlay,
 * and the list of V2 tip entries.
 */
package com.dw.btime.dto.timelinetip;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.overlay.OptAdOverlay;

import java.util.List;

public class TimeLineTipInfoV2Res  extends CommonRes {

    /**
     * A Boolean that can be null. Unboxing it straight into an if condition throws
     * NullPointerException when the flag is absent.
     */
    private Boolean timelineWorksOpen; //成长时光机作品入口开关
    private OptAdOverlay timeLineOverlay; //成长时光机焦点图头部浮层
    /**
     * Stored by reference. It may be null rather than empty when no tips were set.
     */
    private List<TimeLineTipInfoV2> tipInfoV2List;

    public Boolean getTimelineWorksOpen() {
        return timelineWorksOpen;
    }

    public void setTimelineWorksOpen(Boolean timelineWorksOpen) {
        this.timelineWorksOpen = timelineWorksOpen;
    }

    public OptAdOverlay getTimeLineOverlay() {
        return timeLineOverlay;
    }

    public void setTimeLineOverlay(OptAdOverlay timeLineOverlay) {
        this.timeLineOverlay = timeLineOverlay;
    }

    public List<TimeLineTipInfoV2> getTipInfoV2List() {
        return tipInfoV2List;
    }

    public void setTipInfoV2List(List<TimeLineTipInfoV2> tipInfoV2List) {
        this.tipInfoV2List = tipInfoV2List;
    }
}
