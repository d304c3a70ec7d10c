/*
 * Response wrapper carrying a list of ItemImgInfo next to CommonRes. The list is stored and
 * returned as given and is null until set.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class MallItemDetailImgDataRes extends CommonRes {
    private List<ItemImgInfo> list;

    public List<ItemImgInfo> getList() {
        return list;
    }

    public void setList(List<ItemImgInfo> list) {
        this.list = list;
    }
}
