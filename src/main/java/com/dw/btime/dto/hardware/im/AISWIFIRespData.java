/*
 * Wraps a list of AISWIFIData entries; the list reference is stored and returned unchanged, and it
 * is null until set.
 */
package com.dw.btime.dto.hardware.im;

import java.util.List;

public class AISWIFIRespData {
    private List<AISWIFIData> list;

    public List<AISWIFIData> getList() {
        return list;
    }

    public void setList(List<AISWIFIData> list) {
        this.list = list;
    }
}
