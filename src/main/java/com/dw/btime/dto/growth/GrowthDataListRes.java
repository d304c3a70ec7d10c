/*
 * Response that extends CommonRes with a list of GrowthData entries and a PretermModule; both
 * fields are set and read through plain accessors, with no checks or defaults.
 */
package com.dw.btime.dto.growth;

import com.dw.btime.dto.commons.CommonRes;

import java.util.ArrayList;

public class GrowthDataListRes extends CommonRes {
    /**
     * Declared as ArrayList rather than List, so setList accepts only that concrete type.
     */
    private ArrayList<GrowthData> list;
    private PretermModule pretermModule;

    public ArrayList<GrowthData> getList() {
        return list;
    }

    public void setList(ArrayList<GrowthData> list) {
        this.list = list;
    }

    public PretermModule getPretermModule() {
        return pretermModule;
    }

    public void setPretermModule(PretermModule pretermModule) {
        this.pretermModule = pretermModule;
    }
}
