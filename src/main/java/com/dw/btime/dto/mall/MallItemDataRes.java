/*
 * Response wrapper that puts one MallItemData under item next to whatever CommonRes provides. The
 * item is null until set.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.commons.CommonRes;

public class MallItemDataRes extends CommonRes{
    private MallItemData item;

    public void setItem(MallItemData item){
        this.item=item;
    }
    public MallItemData getItem(){
        return item;
    }
}
