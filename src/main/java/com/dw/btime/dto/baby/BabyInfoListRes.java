package com.dw.btime.dto.baby;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

/**
 * Response data of the BabyInfoList request.
 * Fields the server leaves out stay null.
 */
public class BabyInfoListRes extends CommonRes {
    private static final long serialVersionUID = 2503208276070434516L;

    private List<BabyInfo> list;
    private Integer type;

    public List<BabyInfo> getList() {
        return list;
    }

    public void setList(List<BabyInfo> list) {
        this.list = list;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
