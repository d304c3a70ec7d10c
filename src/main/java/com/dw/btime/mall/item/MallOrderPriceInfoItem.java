/*
 * Holds an order's payment amount and its list of settlement entries, tagged with the item type
 * given to the base constructor.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.MallOrderSettlmentInfo;

import java.util.List;

public class MallOrderPriceInfoItem extends BaseItem{
    public long mPayment;
    public List<MallOrderSettlmentInfo> settlmentInfos;

    public MallOrderPriceInfoItem(int itemType) {
        super(itemType);
    }
}
