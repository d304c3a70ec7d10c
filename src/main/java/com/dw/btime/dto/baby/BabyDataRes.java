/*
 * Response that returns one baby record together with two related lists, relativeInfos and
 * relatives, on top of the common response fields.
 */
package com.dw.btime.dto.baby;

import com.dw.baby.dto.BabyData;
import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class BabyDataRes extends CommonRes {
    private BabyData babyData;
    /**
     * The two lists are separate fields with different element types, and nothing here ties their
     * lengths or order to each other.
     */
    private List<RelativeInfo> relativeInfos;
    private List<Relative> relatives;

    public BabyData getBabyData() {
        return babyData;
    }

    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }

    public List<RelativeInfo> getRelativeInfos() {
        return relativeInfos;
    }

    public void setRelativeInfos(List<RelativeInfo> relativeInfos) {
        this.relativeInfos = relativeInfos;
    }

    public List<Relative> getRelatives() {
        return relatives;
    }

    public void setRelatives(List<Relative> relatives) {
        this.relatives = relatives;
    }
}
