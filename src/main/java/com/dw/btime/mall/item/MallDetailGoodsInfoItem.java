/*
 * Gathers the goods information block of a detail page from MallItemData: title texts, prices, tip
 * cells, sale tags, selling points, sales volume, belt presence and flash-sale state. Missing
 * texts become empty strings and missing prices -1, and the price range across models comes from
 * MallUtils. A null itemData leaves every field at its declared default.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.MallGoodsSaleTagList;
import com.dw.btime.dto.mall.MallItemData;
import com.dw.btime.dto.mall.SaleCartTipCell;
import com.dw.btime.mall.utils.MallUtils;

import java.util.Date;
import java.util.List;

public class MallDetailGoodsInfoItem extends BaseItem {
    public String               title;
    public String               des;
    public String               sideDes;      //标题右侧的描述
    public long                 pricePro;
    public long                 price;
    public String               priceProStr;
    public String               oriPriceStr;
    public String               priceProTitle;
    public long                 salePrice = -1; //秒杀价:非秒杀时为-1
    public List<SaleCartTipCell> cells;
    public long                 minPricePro;     //最小优惠价
    public long                 maxPricePro;     //最大优惠价
    public long                 maxSalePrice;      //最大原价
    public long                 minSalePrice;      //最小原价

    public List<MallGoodsSaleTagList> saleTagList;
    public List<String>          textSellPoints;

    public Date                 seckillStart;
    public Date                 seckillEnd;

    public int                  custom;        //未返回时默认为9

    public int                  saleVolume;    //销量

    public String               secKillPriceTitle;
    public boolean              isSecKilling;                    //是否秒杀商品

    public boolean              hasBelt;

    public MallDetailGoodsInfoItem(int itemType, MallItemData itemData) {
        super(itemType);
        if (itemData != null) {
            this.logTrackInfoV2 = itemData.getLogTrackInfo();
            this.hasBelt = MallUtils.hasBelt(itemData);
            this.custom = itemData.getCustom() == null ? 9 : itemData.getCustom();
            // A missing sales volume becomes 0.
            this.saleVolume = itemData.getSaleVolume() == null ? 0 : itemData.getSaleVolume();
            this.textSellPoints = itemData.getTextSellPoints();
            this.saleTagList = itemData.getSaleTagList();
            this.cells = itemData.getCells();
            // Null texts become empty strings, so these four fields are never null once itemData
            // is given.
            this.title = itemData.getTitle() == null ? "" : itemData.getTitle();
            this.des = itemData.getDesc() == null ? "" : itemData.getDesc();
            this.sideDes = itemData.getTitleSideDes() == null ? "" : itemData.getTitleSideDes();
            this.priceProTitle = itemData.getPriceProTitle() == null ? "" : itemData.getPriceProTitle();
            this.pricePro = itemData.getPricePro() == null ? -1 : itemData.getPricePro();
            this.price = itemData.getPrice() == null ? -1 : itemData.getPrice();
            this.isSecKilling = MallUtils.isSecKilling(itemData.getSecData());
            // salePrice is set only when MallUtils reports a running flash sale and a flash price
            // exists; in every other case it is written as -1.
            if (isSecKilling && itemData.getSecData() != null && itemData.getSecData().getSecKillPrice() != null) {
                this.salePrice = itemData.getSecData().getSecKillPrice();
            } else {
                this.salePrice = -1;
            }
            // Title and time window are copied whenever secData exists, even when isSecKilling is
            // false, so they can describe a flash sale that is not running.
            if (itemData.getSecData() != null) {
                this.secKillPriceTitle = itemData.getSecData().getSecKillPriceTitle();
                this.seckillStart = itemData.getSecData().getSeckillStart();
                this.seckillEnd = itemData.getSecData().getSeckillEnd();
            }
            maxPricePro = MallUtils.getMaxPricePro(itemData.getModels());
            minPricePro = MallUtils.getMinPricePro(itemData.getModels());
            maxSalePrice = MallUtils.getMaxSalePrice(itemData.getModels());
            minSalePrice = MallUtils.getMinSalePrice(itemData.getModels());
            // A non-negative max model price replaces price. Example: an item price of 5000 and a
            // max model price of 6000 leave price at 6000, while a negative result keeps 5000.
            long maxPrice = MallUtils.getMaxPrice(itemData.getModels());
            if (maxPrice >= 0) {
                this.price = maxPrice;
            }
        }
    }
}
