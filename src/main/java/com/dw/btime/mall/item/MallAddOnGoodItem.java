/*
 * Flattens one add-on goods record (AddItemData) into public fields that a list can bind: tracking
 * info, access secret, id, texts, purchasable count, promo price, tags, a price-range flag and a
 * thumbnail. Boxed values are unwrapped only when present, so missing ones leave the primitive
 * defaults of 0 or false. A null itemData leaves every field at its default.
 */
package com.dw.btime.mall.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.mall.AddItemData;
import com.dw.btime.dto.mall.HomePageTag;

import java.util.List;

/**
 * 加购商品item
 */
public class MallAddOnGoodItem extends BaseItem {
    public String          secret;   //访问该商品需要的secret
    public long            numIId;
    public String          title;
    public String          shortDes;  //描述
    public int             quantity; //商品的可购买数
    public long            pricePro;  //优惠价
    public List<HomePageTag>         pageTagList;
    public boolean         priceRange;
    public FileItem        thumbPic;

    public MallAddOnGoodItem(AddItemData itemData) {
        // The item type is always 0 here; callers cannot choose it through this constructor.
        super(0);
        if (itemData != null) {
            this.logTrackInfoV2 = itemData.getLogTrackInfo();
            this.secret = itemData.getSecret();
            if (itemData.getNumIId() != null) {
                this.numIId = itemData.getNumIId();
            }
            this.title = itemData.getTitle();
            this.shortDes = itemData.getDesc();
            if (itemData.getQuantity() != null) {
                this.quantity = itemData.getQuantity();
            }
            if (itemData.getPrice() != null) {
                this.pricePro = itemData.getPrice();
            }
            this.pageTagList = itemData.getPageTagList();
            if (itemData.getPriceRange() != null) {
                this.priceRange = itemData.getPriceRange();
            }
            // A thumbnail is built only when the image url is non-empty, keyed by the current
            // System.nanoTime() value as text; otherwise thumbPic is explicitly null.
            if (!TextUtils.isEmpty(itemData.getImgUrl())) {
                String url = itemData.getImgUrl();
                this.thumbPic = new FileItem(0, 0, String.valueOf(System.nanoTime()));
                this.thumbPic.setData(url);
            } else {
                this.thumbPic = null;
            }
        }
    }
}
