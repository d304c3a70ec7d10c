/*
 * Plain holder of an AISAlarmData list, with no base class and no other fields.
 */
package com.dw.btime.dto.hardware.im;

import java.util.List;

public class AISAlarmPushData {
    private List<AISAlarmData> list;

    public List<AISAlarmData> getList() {
        return list;
    }

    public void setList(List<AISAlarmData> list) {
        this.list = list;
    }
}
