/*
 * Wraps a list of full-reward entries and an oid as one list item. The list reference is stored as
 * given, including null.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.MallFullReward;

import java.util.List;

public class MallFullRewardItem extends BaseItem{
    public List<MallFullReward> rewards;
    public long oid;

    public MallFullRewardItem(int itemType, List<MallFullReward> rewards, long oid){
        super(itemType);
        this.rewards = rewards;
        this.oid = oid;
    }
}
