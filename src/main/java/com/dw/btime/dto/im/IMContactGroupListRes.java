/*
 * Response that carries a list of IMContactGroup entries with the shared CommonRes fields; the
 * list stays null if it is never set.
 */
package com.dw.btime.dto.im;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class IMContactGroupListRes extends CommonRes {
    private List<IMContactGroup> list;

    public List<IMContactGroup> getList() {
        return list;
    }

    public void setList(List<IMContactGroup> list) {
        this.list = list;
    }
}
