/*
 * CommonRes subclass carrying a list of AreaItem plus a count; count is stored separately and need
 * not equal the list size.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.AreaItem;
import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class AreaItemListRes extends CommonRes {
    private Integer        count;
    private List<AreaItem> list;

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public List<AreaItem> getList() {
        return list;
    }

    public void setList(List<AreaItem> list) {
        this.list = list;
    }
}
