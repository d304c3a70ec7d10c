package com.dw.btime.dto.mall.sale;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.SearchItem;

import java.util.List;

/**
 * Adds a list of SearchItem results to whatever CommonRes carries. The list is stored by reference
 * and may be null or empty.
 */
public class SaleSearchItemListRes extends CommonRes {
    private List<SearchItem> list;

    public List<SearchItem> getList() {
        return list;
    }

    public void setList(List<SearchItem> list) {
        this.list = list;
    }
}
