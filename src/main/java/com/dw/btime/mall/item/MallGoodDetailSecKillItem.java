/*
 * Builds a goods-detail flash-sale row from an item's sec data. It holds the start time, end time
 * and sale price, plus a price range computed over the item's models.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.MallItemData;
import com.dw.btime.mall.utils.MallUtils;

import java.util.Date;

public class MallGoodDetailSecKillItem extends BaseItem {
    public Date seckillStart;
    public Date seckillEnd;
    public Long secKillPrice;
    public Long minSecKillPrice;
    public Long maxSecKillPrice;

    public MallGoodDetailSecKillItem(int itemType, MallItemData item) {
        super(itemType);
        // The item and its sec data must both be non-null. If either is null, every field stays
        // null.
        if (item != null && item.getSecData() != null) {
            seckillStart = item.getSecData().getSeckillStart();
            seckillEnd = item.getSecData().getSeckillEnd();
            secKillPrice = item.getSecData().getSecKillPrice();
            // 秒杀价区间
            long min = MallUtils.getMinSalePrice(item.getModels());
            long max = MallUtils.getMaxSalePrice(item.getModels());
            // A negative result from MallUtils is not stored, so that bound stays null rather than
            // holding the negative value.
            if (min >= 0) {
                minSecKillPrice = min;
            }
            if (max >= 0) {
                maxSecKillPrice = max;
            }
        }
    }
}
