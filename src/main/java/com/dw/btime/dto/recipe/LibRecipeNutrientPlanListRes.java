/*
 * A response carrying a list of LibRecipeNutrientPlan entries with listId, startId and startIndex
 * beside it. It has the same shape as LibRecipeListRes.
 */
package com.dw.btime.dto.recipe;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class LibRecipeNutrientPlanListRes extends CommonRes {
    /**
     * The list is stored and returned by reference, and it is null if the response never had it
     * set.
     */
    private List<LibRecipeNutrientPlan> list;
    private Long listId;
    private Long startId;
    private Integer startIndex;

    public List<LibRecipeNutrientPlan> getList() {
        return list;
    }

    public void setList(List<LibRecipeNutrientPlan> list) {
        this.list = list;
    }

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
}
