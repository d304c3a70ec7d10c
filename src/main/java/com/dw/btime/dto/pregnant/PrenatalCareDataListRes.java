/*
 * A response holding a list of PrenatalCareData entries together with a BabyData from the
 * com.dw.baby.dto package. Each is set and read on its own.
 */
package com.dw.btime.dto.pregnant;

import com.dw.baby.dto.BabyData;
import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class PrenatalCareDataListRes extends CommonRes {
    private BabyData babyData;
    private List<PrenatalCareData> list;

    public BabyData getBabyData() {
        return babyData;
    }

    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }

    public List<PrenatalCareData> getList() {
        return list;
    }

    public void setList(List<PrenatalCareData> list) {
        this.list = list;
    }
}
