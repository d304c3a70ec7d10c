/*
 * CommonRes subclass carrying a list of StudentCardInfo entries; the list is null until
 * setCardInfos stores one.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class StudentCardInfoListRes extends CommonRes {
    private List<StudentCardInfo> cardInfos;

    public List<StudentCardInfo> getCardInfos() {
        return cardInfos;
    }

    public void setCardInfos(List<StudentCardInfo> cardInfos) {
        this.cardInfos = cardInfos;
    }
}
