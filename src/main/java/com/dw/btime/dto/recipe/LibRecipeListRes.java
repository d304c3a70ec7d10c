/*
 * A response carrying a list of LibRecipe entries with listId, startId and startIndex beside it.
 * It has the same shape as LibRecipeNutrientPlanListRes and PregnantWeightListRes.
 */
package com.dw.btime.dto.recipe;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class LibRecipeListRes extends CommonRes {
    private List<LibRecipe> list;
    private Long listId;
    private Long startId;
    /**
     * startIndex is an Integer while listId and startId are Longs; all three stay null until set.
     */
    private Integer startIndex;

    public List<LibRecipe> getList() {
        return list;
    }

    public void setList(List<LibRecipe> list) {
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
