/*
 * Response extending CommonRes that adds a list of AISAlarmData entries, null until set.
 */
package com.dw.btime.dto.hardware.im;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class AISAlarmListRespData extends CommonRes {
    private List<AISAlarmData> list;

    public List<AISAlarmData> getList() {
        return list;
    }

    public void setList(List<AISAlarmData> list) {
        this.list = list;
    }
}
