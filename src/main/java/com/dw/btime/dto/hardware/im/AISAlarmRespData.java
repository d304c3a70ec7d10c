/*
 * Adds an AISAlarmData list to AISBaseRespData, the same list type held by the alarm push and
 * list-response classes.
 */
package com.dw.btime.dto.hardware.im;

import java.util.List;

public class AISAlarmRespData extends AISBaseRespData {
    private List<AISAlarmData> list;

    public List<AISAlarmData> getList() {
        return list;
    }

    public void setList(List<AISAlarmData> list) {
        this.list = list;
    }
}
