/*
 * A response carrying a list of PrenatalCareIndex entries, stored and returned by reference
 * without copying.
 */
package com.dw.btime.dto.pregnant;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class PrenatalCareIndexListRes extends CommonRes {
    private List<PrenatalCareIndex> list;

    public List<PrenatalCareIndex> getList() {
        return list;
    }

    public void setList(List<PrenatalCareIndex> list) {
        this.list = list;
    }
}
