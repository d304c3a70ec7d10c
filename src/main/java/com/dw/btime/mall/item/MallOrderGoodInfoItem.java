/*
 * Holds the price summary of an order's goods: deal amount, postage, item count, order total and
 * tip.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.MallOrderSettlmentInfo;

import java.util.List;

public class MallOrderGoodInfoItem extends BaseItem {

    public long goodsDeals;
    public long postfee;
    public int num;
    public long orderAmount;
    public String tip;
    public int position;
    public List<MallOrderSettlmentInfo> settlmentInfos;
    public boolean faraway;
    public boolean containRealia; // 是否包含实物
    public boolean isKnowLedge;

    /**
     * Only these five values are set here; position, settlement infos and the faraway, real-goods
     * and knowledge flags keep their defaults until assigned directly.
     */
    public MallOrderGoodInfoItem(long goodsDeals, long postfee, int num, long orderAmount, String tip, int channelId) {
        super(channelId);
        this.goodsDeals = goodsDeals;
        this.postfee = postfee;
        this.num = num;
        this.tip = tip;
        this.orderAmount = orderAmount;
    }
}
