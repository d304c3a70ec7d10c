/*
 * Wraps a single BabyData value in a CommonRes subclass, adding only that property with a plain
 * getter and setter.
 */
package com.dw.btime.dto.parenting;

import com.dw.baby.dto.BabyData;
import com.dw.btime.dto.commons.CommonRes;

public class ParentBabyDataRes extends CommonRes {
    private BabyData babyData;

    public BabyData getBabyData() {
        return babyData;
    }

    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }
}
