/*
 * A response carrying a list of PrenatalCareItem entries, stored and returned by reference without
 * copying.
 */
package com.dw.btime.dto.pregnant;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class PrenatalCareItemListRes extends CommonRes {
    private List<PrenatalCareItem> list;

    public List<PrenatalCareItem> getList() {
        return list;
    }

    public void setList(List<PrenatalCareItem> list) {
        this.list = list;
    }
}
