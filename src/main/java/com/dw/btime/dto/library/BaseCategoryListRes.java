/*
 * Response that adds a list of LibCategory entries and a separate Integer current category to the
 * fields inherited from CommonRes; both are only stored and returned.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class BaseCategoryListRes extends CommonRes {
    private static final long serialVersionUID = 1L;

    /**
     * Nothing here ties this value to an entry of list, and as an Integer it may be null.
     */
    private Integer currentCategory;

    private List<LibCategory> list;

    public List<LibCategory> getList() {
        return list;
    }

    public void setList(List<LibCategory> list) {
        this.list = list;
    }

    public Integer getCurrentCategory() {
        return currentCategory;
    }

    public void setCurrentCategory(Integer currentCategory) {
        this.currentCategory = currentCategory;
    }
}
