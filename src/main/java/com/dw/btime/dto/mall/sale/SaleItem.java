package com.dw.btime.dto.mall.sale;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Pairs an Integer type with a list of SaleItemData.
 */
public class SaleItem implements Serializable {
    private ArrayList<SaleItemData> list;
    private Integer                 type;

    public ArrayList<SaleItemData> getList() {
        return list;
    }

    /**
     * The parameter is an ArrayList rather than a List, so a list of any other implementation must
     * be copied into an ArrayList before it can be set.
     */
    public void setList(ArrayList<SaleItemData> list) {
        this.list = list;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
