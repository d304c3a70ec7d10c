/*
 * Response whose only own field is a list of MainTabInfo entries, returned by reference from the
 * getter.
 */
package com.dw.btime.dto.commons;

import java.util.List;

public class MainInfoRes extends CommonRes {

    private List<MainTabInfo> updateInfos;

    public List<MainTabInfo> getUpdateInfos() {
        return updateInfos;
    }

    public void setUpdateInfos(List<MainTabInfo> updateInfos) {
        this.updateInfos = updateInfos;
    }
}
