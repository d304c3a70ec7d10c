package com.dw.btime.dto.baby;

import com.dw.baby.dto.BabyData;
import com.dw.btime.dto.commons.CommonRes;

/**
 * Response data of the BindRelative request.
 * Fields the server leaves out stay null.
 */
public class BindRelativeRes extends CommonRes {
    private static final long serialVersionUID = 922799743622496271L;

    private BabyData babyData;
    private Relative relative;

    public BabyData getBabyData() {
        return babyData;
    }

    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }

    public Relative getRelative() {
        return relative;
    }

    public void setRelative(Relative relative) {
        this.relative = relative;
    }
}
