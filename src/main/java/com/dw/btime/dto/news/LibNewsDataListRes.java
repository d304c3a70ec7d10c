/*
 * Extends CommonRes with a list of NewsData that is null until set and is stored and returned by
 * reference.
 */
package com.dw.btime.dto.news;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class LibNewsDataListRes extends CommonRes {
    private List<NewsData> list;

    public List<NewsData> getList() {
        return list;
    }

    public void setList(List<NewsData> list) {
        this.list = list;
    }
}
