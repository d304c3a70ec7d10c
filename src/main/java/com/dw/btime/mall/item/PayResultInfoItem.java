/*
 * Holds the data for a payment result entry: the result object, pay type, whether payment
 * succeeded, whether recommended goods are empty, and the pay info list.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.sale.TradePayResult;
import com.dw.btime.dto.pay.MallTradePayInfo;

import java.util.List;

public class PayResultInfoItem extends BaseItem {
    public TradePayResult result;
    public int payType;
    public boolean isPaySucceed;
    public boolean isRecommendGoodEmpty;
    public boolean needBottomDiv = false;
    public List<MallTradePayInfo> mallTradePayInfos;
    /**
     * Leaves every field at its default, with needBottomDiv false; the public fields can be filled
     * in afterwards.
     */
    public PayResultInfoItem(int itemType) {
        super(itemType);
    }
    public PayResultInfoItem(int itemType,int payType,boolean isSucceed,boolean isRecommendGoodEmpty,List<MallTradePayInfo> mallTradePayInfos,TradePayResult tradePayResult) {
        super(itemType);
        this.payType=payType;
        this.isPaySucceed=isSucceed;
        this.isRecommendGoodEmpty=isRecommendGoodEmpty;
        this.mallTradePayInfos=mallTradePayInfos;
        this.result=tradePayResult;
    }
}
