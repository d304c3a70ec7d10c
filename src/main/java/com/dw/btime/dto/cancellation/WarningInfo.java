/*
 * Groups warnings two ways: a list of entries in activityInfos and a single entry in
 * babyRelativeInfo. Either may be null on its own, so each needs its own check.
 */
package com.dw.btime.dto.cancellation;

import java.io.Serializable;
import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class WarningInfo implements Serializable {
    private static final long serialVersionUID = 1049605077239910042L;

    private List<WarningItemInfo> activityInfos;
    /**
     * Same type as the list elements, so it also carries only a content string and an Integer
     * type.
     */
    private WarningItemInfo babyRelativeInfo;

    public List<WarningItemInfo> getActivityInfos() {
        return activityInfos;
    }

    public void setActivityInfos(List<WarningItemInfo> activityInfos) {
        this.activityInfos = activityInfos;
    }

    public WarningItemInfo getBabyRelativeInfo() {
        return babyRelativeInfo;
    }

    public void setBabyRelativeInfo(WarningItemInfo babyRelativeInfo) {
        this.babyRelativeInfo = babyRelativeInfo;
    }
}
