/*
 * Extends CommonRes with one PrenatalCareData value, which is null until setData is called.
 */
package com.dw.btime.dto.pregnant;

import com.dw.btime.dto.commons.CommonRes;

public class NewPrenatalCareDataRes extends CommonRes {
    private PrenatalCareData data;

    public PrenatalCareData getData() {
        return data;
    }

    public void setData(PrenatalCareData data) {
        this.data = data;
    }
}
