/*
 * A response carrying a list of PregnantWeightSuggestRange entries. The list is returned by
 * reference and stays null until setRanges is called.
 */
package com.dw.btime.dto.pregnant;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class PregnantWeightSuggestRangeListRes extends CommonRes {
    private List<PregnantWeightSuggestRange> ranges;

    public List<PregnantWeightSuggestRange> getRanges() {
        return ranges;
    }

    public void setRanges(List<PregnantWeightSuggestRange> ranges) {
        this.ranges = ranges;
    }
}
