/*
 * A response that pairs one MallTrade with one MallTradePayInfo. The two are set separately, so
 * either may be null, and nothing checks that they belong together.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.pay.MallTradePayInfo;

public class MallTradeRes extends CommonRes{
    private MallTrade trade;
    private MallTradePayInfo payInfo;

    public void setTrade(MallTrade trade) {
        this.trade = trade;
    }

    public MallTrade getTrade() {
        return this.trade;
    }

    public void setPayInfo(MallTradePayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public MallTradePayInfo getPayInfo() {
        return payInfo;
    }
}
