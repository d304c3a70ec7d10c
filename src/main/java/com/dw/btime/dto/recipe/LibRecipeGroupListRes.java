/*
 * A response carrying a list of LibRecipeGroup entries, stored and returned by reference without
 * copying.
 */
package com.dw.btime.dto.recipe;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class LibRecipeGroupListRes extends CommonRes {
    private List<LibRecipeGroup> list;

    public List<LibRecipeGroup> getList() {
        return list;
    }

    public void setList(List<LibRecipeGroup> list) {
        this.list = list;
    }
}
