/*
 * Adds a list of HomeWorkReceiveInfo entries to CommonRes, kept as the exact list instance passed
 * to the setter.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class HomeWorkReceiveInfoListRes extends CommonRes {
    private List<HomeWorkReceiveInfo> infos;

    public List<HomeWorkReceiveInfo> getInfos() {
        return infos;
    }

    public void setInfos(List<HomeWorkReceiveInfo> infos) {
        this.infos = infos;
    }
}
