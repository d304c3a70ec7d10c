/*
 * Serializable pairing of one BabyData with the list of HDShareRelative entries tied to it;
 * HDBindInfoRes and HDShareInfoRes both embed it, so changing its fields changes both responses.
 */
package com.dw.btime.dto.hardware.bind;

import com.dw.baby.dto.BabyData;

import java.io.Serializable;
import java.util.List;

public class HDShareInfo implements Serializable{
    private static final long serialVersionUID = 5623486832932965074L;
    private BabyData babyData;
    private List<HDShareRelative> shareRelatives;

    public BabyData getBabyData() {
        return babyData;
    }

    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }

    public List<HDShareRelative> getShareRelatives() {
        return shareRelatives;
    }

    public void setShareRelatives(List<HDShareRelative> shareRelatives) {
        this.shareRelatives = shareRelatives;
    }
}
