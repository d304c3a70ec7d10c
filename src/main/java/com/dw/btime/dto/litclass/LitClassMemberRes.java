/*
 * Adds one LitClassMember to CommonRes, which the getter returns as the same object the setter
 * received.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

public class LitClassMemberRes extends CommonRes {
    private LitClassMember litClassMember;

    public LitClassMember getLitClassMember() {
        return litClassMember;
    }

    public void setLitClassMember(LitClassMember litClassMember) {
        this.litClassMember = litClassMember;
    }
}
