/*
 * A response holding a list of PregnantWeight records plus listId, startId and startIndex.
 * LibRecipeListRes and LibRecipeNutrientPlanListRes carry the same three fields next to their
 * lists.
 */
package com.dw.btime.dto.pregnant;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class PregnantWeightListRes extends CommonRes {
    private Long listId;
    private Long startId;
    private Integer startIndex;
    /**
     * The list is stored and returned by reference, and it is null if it was never set.
     */
    private List<PregnantWeight> weights;

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }

    public Integer getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }

    public List<PregnantWeight> getWeights() {
        return weights;
    }

    public void setWeights(List<PregnantWeight> weights) {
        this.weights = weights;
    }
}
