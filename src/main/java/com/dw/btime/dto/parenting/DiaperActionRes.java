/*
 * Response that adds one DiaperAction payload to the fields inherited from CommonRes. diaper stays
 * null until setDiaper is called.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.CommonRes;

public class DiaperActionRes  extends CommonRes {
    private DiaperAction diaper;

    public DiaperAction getDiaper() {
        return diaper;
    }

    public void setDiaper(DiaperAction diaper) {
        this.diaper = diaper;
    }
}
