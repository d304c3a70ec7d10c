/*
 * Extends CommonRes with an ArrayList of MallItemRecommend, stored and returned by reference and
 * null until set.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.commons.CommonRes;

import java.util.ArrayList;

public class MallItemRecommendListRes extends CommonRes {
    private ArrayList<MallItemRecommend> list;

    public ArrayList<MallItemRecommend> getList() {
        return list;
    }

    public void setList(ArrayList<MallItemRecommend> list) {
        this.list = list;
    }
}
