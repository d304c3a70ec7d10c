/*
 * Response adding a list of HDHomeDailyListenListItem to CommonRes; dataList stays null unless set
 * and is returned without copying.
 */
package com.dw.btime.dto.hardware.home;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class HDHomeDailyListenRes extends CommonRes {
    private List<HDHomeDailyListenListItem> dataList;

    public List<HDHomeDailyListenListItem> getDataList() {
        return dataList;
    }

    public void setDataList(List<HDHomeDailyListenListItem> dataList) {
        this.dataList = dataList;
    }
}
