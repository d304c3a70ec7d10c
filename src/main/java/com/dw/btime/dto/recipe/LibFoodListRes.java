/*
 * A CommonRes response holding a page of LibFood entries and a Long count. The two fields are set
 * separately, and nothing here keeps count equal to list.size().
 */
package com.dw.btime.dto.recipe;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class LibFoodListRes extends CommonRes {
    private static final long serialVersionUID = 1L;
    private Long count;
    private List<LibFood> list;

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public void setList(List<LibFood> list) {
        this.list = list;
    }

    public List<LibFood> getList() {
        return list;
    }
}
