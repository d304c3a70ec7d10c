/*
 * Carries one TradePayResult alongside the fields of CommonRes; the result is null until
 * setTradePayResult is called.
 */
package com.dw.btime.dto.mall.sale;

import com.dw.btime.dto.commons.CommonRes;

public class TradePayResultRes extends CommonRes {

    private TradePayResult tradePayResult;
    public TradePayResult getTradePayResult() {
        return tradePayResult;
    }

    public void setTradePayResult(TradePayResult tradePayResult) {
        this.tradePayResult = tradePayResult;
    }

}
