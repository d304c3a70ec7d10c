/*
 * Collects what a goods detail page's promotion belt shows: belt id, tags, background, logos and
 * tip cells, plus the current and original prices, the min and max promo and sale prices across
 * the item's models, and flash-sale times, title and price. Missing prices are stored as -1.
 * Nothing is filled unless both itemData and its belt info are present.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.MallDetailBeltInfo;
import com.dw.btime.dto.mall.MallItemData;
import com.dw.btime.dto.mall.MallSeckillData;
import com.dw.btime.dto.mall.SaleCartTipCell;
import com.dw.btime.mall.utils.MallUtils;

import java.util.Date;
import java.util.List;

public class MallDetailBeltItem extends BaseItem {
    public long                 beltId;
    public List<String>         tags;
    public String               background;
    public String               logo;
    public String               newLogo;
    public List<SaleCartTipCell> cells;

    public long                 pricePro;
    public long                 oriPrice;
    public String               priceProStr;
    public String               oriPriceStr;
    public long                 maxPricePro;     //最大优惠价
    public long                 minPricePro;     //最小优惠价
    public long                 maxSalePrice;      //最大原价
    public long                 minSalePrice;      //最小原价

    public Date                 seckillStart;
    public Date                 seckillEnd;
    public String               secKillPriceTitle;
    //秒杀价：null就按照正常逻辑
    public long                 seckillPrice = -1;

    public MallDetailBeltItem(int itemType, MallItemData itemData) {
        super(itemType);
        if (itemData != null && itemData.getBeltInfo() != null) {
            MallDetailBeltInfo beltInfo = itemData.getBeltInfo();
            if (beltInfo.getBeltId() != null) {
                this.beltId = beltInfo.getBeltId();
            }
            this.tags = beltInfo.getTags();
            this.background = beltInfo.getBackground();
            this.logo = beltInfo.getLogo();
            this.newLogo = beltInfo.getSmallLogo();
            this.cells = itemData.getCells();
            this.pricePro = itemData.getPricePro() == null ? -1 : itemData.getPricePro();
            this.oriPrice = itemData.getPrice() == null ? -1 : itemData.getPrice();
            maxPricePro = MallUtils.getMaxPricePro(itemData.getModels());
            minPricePro = MallUtils.getMinPricePro(itemData.getModels());
            maxSalePrice = MallUtils.getMaxSalePrice(itemData.getModels());
            minSalePrice = MallUtils.getMinSalePrice(itemData.getModels());
            // The largest model price replaces the item's own price when it is 0 or more, and a
            // negative result keeps the item price. Example: getPrice() null gives -1, then a max
            // model price of 3999 makes oriPrice 3999.
            long maxPrice = MallUtils.getMaxPrice(itemData.getModels());
            if (maxPrice >= 0) {
                this.oriPrice = maxPrice;
            }
            // Without secData the flash-sale fields stay null and seckillPrice keeps its initial
            // -1; with secData but no price it is set back to -1 explicitly.
            if (itemData.getSecData() != null) {
                MallSeckillData secData = itemData.getSecData();
                this.seckillStart = secData.getSeckillStart();
                this.seckillEnd = secData.getSeckillEnd();
                this.secKillPriceTitle = secData.getSecKillPriceTitle();
                if (secData.getSecKillPrice() != null) {
                    this.seckillPrice = secData.getSecKillPrice();
                } else {
                    this.seckillPrice = -1;
                }
            }
        }
    }
}
