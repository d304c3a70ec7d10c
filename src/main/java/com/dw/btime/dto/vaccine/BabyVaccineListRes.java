/*
 * Carries the response for a baby's vaccine list. On top of the common response fields it holds
 * grouped vaccine entries, an optional commercial ad with its month, and a separate list of
 * vaccine details. Each accessor stores or returns its reference as given, with no copying or
 * checks.
 */
package com.dw.btime.dto.vaccine;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class BabyVaccineListRes extends CommonRes {
    private List<VaccineGroup> list;
    private CommercialAD commercialAD;
    /**
     * These are whole VaccineDetail objects, not the VaccineDetailOption entries nested inside
     * each detail.
     */
    private List<VaccineDetail> optionList;

    public List<VaccineGroup> getList() {
        return list;
    }

    public void setList(List<VaccineGroup> list) {
        this.list = list;
    }

    public CommercialAD getCommercialAD() {
        return commercialAD;
    }

    public void setCommercialAD(CommercialAD commercialAD) {
        this.commercialAD = commercialAD;
    }

    public List<VaccineDetail> getOptionList() {
        return optionList;
    }

    public void setOptionList(List<VaccineDetail> optionList) {
        this.optionList = optionList;
    }
}
