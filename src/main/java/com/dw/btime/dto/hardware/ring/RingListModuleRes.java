/*
 * Response carrying a list of RingListModule entries on top of the fields inherited from
 * CommonRes.
 */
package com.dw.btime.dto.hardware.ring;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class RingListModuleRes extends CommonRes {
    private List<RingListModule> list;

    /**
     * Sets nothing, so list stays null until setList is called.
     */
    public RingListModuleRes() {

    }
    public List<RingListModule> getList() {
        return list;
    }

    public void setList(List<RingListModule> list) {
        this.list = list;
    }
}
