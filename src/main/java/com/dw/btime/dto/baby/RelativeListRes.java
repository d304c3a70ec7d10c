package com.dw.btime.dto.baby;

import com.dw.btime.dto.commons.CommonRes;

import java.util.ArrayList;

/**
 * Response data of the RelativeList request.
 * Fields the server leaves out stay null.
 */
public class RelativeListRes extends CommonRes {
    private static final long serialVersionUID = 1109998085410928358L;

    private ArrayList<Relative> list;

    public ArrayList<Relative> getList() {
        return list;
    }

    public void setList(ArrayList<Relative> list) {
        this.list = list;
    }
}
