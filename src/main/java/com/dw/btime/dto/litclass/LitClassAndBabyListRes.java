/*
 * Adds BabyData and LitClass lists to CommonRes, each set independently.
 */
package com.dw.btime.dto.litclass;

import com.dw.baby.dto.BabyData;
import com.dw.btime.dto.commons.CommonRes;

import java.util.ArrayList;
import java.util.List;

public class LitClassAndBabyListRes extends CommonRes {
    /**
     * Declared as ArrayList, not List, so the setter rejects other List types such as an immutable
     * list unless the caller copies it into an ArrayList.
     */
    private ArrayList<BabyData> babyDatas;
    private List<LitClass> litClasses;

    public ArrayList<BabyData> getBabyDatas() {
        return babyDatas;
    }

    public void setBabyDatas(ArrayList<BabyData> babyDatas) {
        this.babyDatas = babyDatas;
    }

    public List<LitClass> getLitClasses() {
        return litClasses;
    }

    public void setLitClasses(List<LitClass> litClasses) {
        this.litClasses = litClasses;
    }
}
