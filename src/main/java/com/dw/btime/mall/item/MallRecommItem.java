/*
 * Turns either of two recommendation DTOs into one product item. Each constructor sets the item
 * type and hands the DTO to the matching update overload. That overload copies ids, text and
 * prices onto public fields and registers the image URL through addFileItem. Both overloads write
 * the same tracking string into logTrackInfo and the inherited logTrackInfoV2.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.mall.HomePageTag;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.dto.mall.cart.MallCommonRecommendItem;
import com.dw.core.utils.V;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class MallRecommItem extends BaseItem {
	public long num_iid;
	public int saleVolume;
	public String title;
	public long price;
	public long price_pro;
	public boolean priceRange;
	public int requestTag;
	public List<HomePageTag> pageTagList;
	public List<String> tags;
	public String priceProTitle;
	public int custom;
	public String desc;
    public int quantity;
    public int photoWidth;
    public int photoHeight;
    public String logTrackInfo;

    public MallRecommItem(MallCommonRecommendItem item, int itemType) {
		super(itemType);
		
		update(item);
	}

	public MallRecommItem(MallItemRecommend item, int itemType) {
		super(itemType);
		update(item);
	}

    public void update(MallItemRecommend item) {
        if (item != null) {
            logTrackInfo = item.getLogTrackInfo();
            logTrackInfoV2 = item.getLogTrackInfo();
            num_iid = V.tl(item.getNumIId());
            title = item.getTitle();
            addFileItem(item.getUrl(), this, 1);
            priceProTitle = item.getPriceProTitle();
            saleVolume = V.ti(item.getSaleVolume());
            price = V.tl(item.getPrice(), -1L);
            price_pro = V.tl(item.getPricePro(), -1L);
            quantity = V.ti(item.getQuantity());
            priceRange=V.tb(item.getPriceRange());
            pageTagList = item.getPageTagList();
            // The anonymous TypeToken subclass keeps the List<String> element type at runtime,
            // which erasure would otherwise drop, so Gson can parse the tags JSON into strings.
            Type type = new TypeToken<List<String>>() {
                    }.getType();
            tags = GsonUtil.convertJsonToObj(item.getTags(), type);
            custom = V.ti(item.getCustom());
            desc = item.getDesc();
        }
    }

    /**
     * Unlike the other overload, this one never touches tags, custom or priceProTitle. It resets
     * saleVolume to 0, forces price_pro to -1 and passes the current priceRange along with the DTO
     * value.
     */
    public void update(MallCommonRecommendItem item){
        if(item!=null){
            logTrackInfo=item.getLogTrackInfo();
            logTrackInfoV2=item.getLogTrackInfo();
            num_iid = V.tl(item.getNumIId());
            priceRange = V.tb(item.getPriceRange(),priceRange);
            pageTagList = item.getPageTagList();
            title=item.getTitle();
            addFileItem(item.getImgUrl(), this, 1);
            saleVolume=0;
            price = V.tl(item.getPrice(), -1L);
            price_pro=-1;
            desc=item.getDesc();
            quantity = V.ti(item.getQuantity());
        }
    }
}
