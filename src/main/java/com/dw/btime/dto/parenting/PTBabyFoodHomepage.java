/*
 * Baby food homepage payload that extends BaseObject with one list of PTBabyFoodCard entries. The
 * list is stored and returned by reference.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class PTBabyFoodHomepage extends BaseObject{
    private List<PTBabyFoodCard> list;

    public List<PTBabyFoodCard> getList() {
        return list;
    }

    public void setList(List<PTBabyFoodCard> list) {
        this.list = list;
    }
}
