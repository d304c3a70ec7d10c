/*
 * A response that carries a list of MallTradePayInfo entries. The list is stored and returned as
 * given, without a copy, and is null until set.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.pay.MallTradePayInfo;

import java.util.List;

public class MallTradePayInfoListRes extends CommonRes {
    private List<MallTradePayInfo> mallTradePayInfos;

    public List<MallTradePayInfo> getMallTradePayInfos() {
        return mallTradePayInfos;
    }

    public void setMallTradePayInfos(List<MallTradePayInfo> mallTradePayInfos) {
        this.mallTradePayInfos = mallTradePayInfos;
    }
}
