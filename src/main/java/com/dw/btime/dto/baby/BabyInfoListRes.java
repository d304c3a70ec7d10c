package com.dw.btime.dto.baby;

import com.dw.btime.dto.commons.CommonRes;

import java.util.ArrayList;

/**
 * Response data of the BabyInfoList request.
 * Fields the server leaves out stay null.
 */
public class BabyInfoListRes extends CommonRes {
    private static final long serialVersionUID = 2503208276070434516L;

    private ArrayList<Relative> list;
    private Integer type;

    public ArrayList<Relative> getList() {
        return list;
    }

    public void setList(ArrayList<Relative> list) {
        this.list = list;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
