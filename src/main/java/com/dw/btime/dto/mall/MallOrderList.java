/*
 * Serializable wrapper around a concrete ArrayList of MallOrder, stored and returned by reference.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;
import java.util.ArrayList;

public class MallOrderList implements Serializable{
    private ArrayList<MallOrder> list;
    public void setList(ArrayList<MallOrder> list) {
        this.list = list;
    }
    public ArrayList<MallOrder> getList() {
        return list;
    }
}
