/*
 * Wraps one LitClass in a CommonRes subtype, stored and returned by the same reference.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

public class LitClassRes extends CommonRes {
    private LitClass litClass;

    public LitClass getLitClass() {
        return litClass;
    }

    public void setLitClass(LitClass litClass) {
        this.litClass = litClass;
    }
}
