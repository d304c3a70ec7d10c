/*
 * Turns a MallItemRecommend into a recommended-goods cell: id, texts, prices, tags, purchasable
 * count, price-range flag and at most one image FileItem built from the recommend url. The
 * constructor and update copy mostly the same fields, so a cell can be refilled in place, and
 * getAllFileList exposes the image list. Missing prices become -1 and a missing id becomes 0.
 */
package com.dw.btime.mall.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.mall.HomePageTag;
import com.dw.btime.dto.mall.MallItemRecommend;

import java.util.ArrayList;
import java.util.List;

public class MallDetailRecommItem extends BaseItem {
    public long              num_iid;      //商品id
    public String            title;
    public String            desc;
    public long              price;
    public long              price_pro;
    public int               custom;
    public List<String> recommondTags;
    public List<HomePageTag> pageTagList;
    public int               quantity;   //商品可购买数量
    public boolean priceRange;

    public MallDetailRecommItem(int itemType, MallItemRecommend recommend) {
        super(itemType);
        if (recommend != null) {
            this.logTrackInfoV2 = recommend.getLogTrackInfo();
            this.recommondTags = recommend.getRecommondTags();
            if (recommend.getNumIId() != null) {
                this.num_iid = recommend.getNumIId();
            } else {
                this.num_iid = 0;
            }
            // The key is derived from num_iid before the image FileItem is built, because that
            // FileItem takes the key; with a null id it is derived from 0.
            this.key = createKey(num_iid);

            this.title = recommend.getTitle();
            this.desc = recommend.getDesc();
            if (recommend.getPrice() != null) {
                this.price = recommend.getPrice();
            } else {
                this.price = -1;
            }
            if (recommend.getPricePro() != null) {
                this.price_pro = recommend.getPricePro();
            } else {
                this.price_pro = -1;
            }
            if (recommend.getCustom() != null) {
                this.custom = recommend.getCustom();
            }

            // An empty url adds no image, so the list can stay null here if no list existed
            // before.
            if (!TextUtils.isEmpty(recommend.getUrl())) {
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                FileItem fileItem = new FileItem(itemType, 0, key);
                fileItem.fitType = 2;
                fileItem.setData(recommend.getUrl());
                fileItemList.add(fileItem);
            }
            if (recommend.getQuantity() != null) {
                this.quantity = recommend.getQuantity();
            }
            if (recommend.getPriceRange() != null) {
                this.priceRange = recommend.getPriceRange();
            }
            this.pageTagList = recommend.getPageTagList();
        }
    }

    /**
     * Refills this cell from a new recommend, and a null recommend changes nothing. key is not
     * recomputed, so the new image reuses the key set at construction even when num_iid changes,
     * and recommondTags keeps its old value.
     */
    public void update(MallItemRecommend recommend) {
        if (recommend != null) {
            this.logTrackInfoV2 = recommend.getLogTrackInfo();
            if (recommend.getNumIId() != null) {
                this.num_iid = recommend.getNumIId();
            } else {
                this.num_iid = 0;
            }
            // Clearing first keeps at most one image in the list; with an empty new url the list
            // ends up empty instead of keeping the old image.
            if (this.fileItemList != null) {
                this.fileItemList.clear();
            }
            this.title = recommend.getTitle();
            this.desc = recommend.getDesc();
            if (recommend.getPrice() != null) {
                this.price = recommend.getPrice();
            } else {
                this.price = -1;
            }
            if (recommend.getPricePro() != null) {
                this.price_pro = recommend.getPricePro();
            } else {
                this.price_pro = -1;
            }
            // custom, quantity and priceRange change only when the new values are non-null and
            // otherwise keep the earlier ones, unlike price and price_pro, which fall back to -1.
            if (recommend.getCustom() != null) {
                this.custom = recommend.getCustom();
            }

            if (!TextUtils.isEmpty(recommend.getUrl())) {
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                FileItem fileItem = new FileItem(itemType, 0, key);
                fileItem.fitType = 2;
                fileItem.setData(recommend.getUrl());
                fileItemList.add(fileItem);
            }
            if (recommend.getQuantity() != null) {
                this.quantity = recommend.getQuantity();
            }
            if (recommend.getPriceRange() != null) {
                this.priceRange = recommend.getPriceRange();
            }
            this.pageTagList = recommend.getPageTagList();
        }
    }

    /**
     * Returns the inherited list itself, not a copy, so it can be null and changes made through it
     * affect this item.
     */
    @Override
    public List<FileItem> getAllFileList() {
        return fileItemList;
    }

}
