/*
 * Extends CommonRes with one Integer count, which stays null until set.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.commons.CommonRes;

public class MallGoodsCountRes extends CommonRes {
    private Integer count;

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
