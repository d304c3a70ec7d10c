/*
 * Maps a MallItemData into the base-info block of a product detail: title, prices, subtitle tags,
 * props, models, stock, postage, buyer trail, flash-sale window and cart tip cells. The
 * constructor delegates to update, which can be called again with fresh data to refresh the same
 * item.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.MallItemBuyerTrail;
import com.dw.btime.dto.mall.MallItemData;
import com.dw.btime.dto.mall.MallItemModel;
import com.dw.btime.dto.mall.MallItemPropData;
import com.dw.btime.dto.mall.MallTag;
import com.dw.btime.dto.mall.SaleCartTipCell;
import com.dw.btime.mall.utils.MallUtils;

import java.util.Date;
import java.util.List;

public class MallMommyBuyItemBaseInfoItem extends BaseItem{
    public String title;
    public String desc;
    public Long oriPrice;
    public Long proPrice;
    public List<MallTag> subTitleTagList;
    public List<MallItemPropData> props;
    public List<MallItemModel> models;
    public int quantity;
    public List<SaleCartTipCell> cells;
    public long postfee;
    public MallItemBuyerTrail trail;
    public Date seckillStart;
    public Date seckillEnd;
    public String tagTitle;


    public MallMommyBuyItemBaseInfoItem(int channelId, MallItemData data) {
        super(channelId);
        update(data);
    }

    public void update(MallItemData data){
        if(data != null){
            logTrackInfoV2 = data.getLogTrackInfo();

            title = data.getTitle();
            desc = data.getDesc();
            oriPrice = data.getPrice();
            proPrice = data.getPricePro();
            // The tag list is narrowed for the subtitle through MallUtils.getMallTagByType with
            // type 2.
            subTitleTagList = MallUtils.getMallTagByType(data.getTagList(),
                    2);
            props = data.getProps();
            models = data.getModels();
            // Reset before the optional post fee below, so a later update without a fee yields 0
            // instead of the previous value.
            postfee = 0;
            trail = data.getBuyerTrail();
            // A null quantity becomes 0 and a null tag title becomes an empty string.
            quantity = data.getQuantity() == null ? 0 :
                    data.getQuantity();
            tagTitle = data.getTagListTitle() == null ? "" :
                    data.getTagListTitle();

            // The seckill dates are overwritten only when flash-sale data is present; otherwise a
            // repeated update keeps the earlier dates.
            if (data.getSecData() != null) {
                seckillStart = data.getSecData().getSeckillStart();
                seckillEnd = data.getSecData().getSeckillEnd();
            }

            if (data.getPostFee() != null) {
                postfee = data.getPostFee();
            }

            cells = data.getCells();
        }
    }
}
