/*
 * Builds a banner from an order banner DTO, copying its link and tracking info and, when an image
 * is present, adding one FileItem for it.
 */
package com.dw.btime.mall.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.mall.order.OrderBanner;

import java.util.ArrayList;

public class MyOrderBannerItem extends BaseItem {
    public String url;

    public MyOrderBannerItem(OrderBanner orderBanner,int itemType) {
        super(itemType);
        if(orderBanner!=null){
            url=orderBanner.getUrl();
            logTrackInfoV2 = orderBanner.getLogTrackInfo();
            // A null or empty image adds no file item and leaves fileItemList as the base class
            // left it.
            if(!TextUtils.isEmpty(orderBanner.getImg())){
                String pic = orderBanner.getImg();
                FileItem fileItem = new FileItem(0, 0, 1, key);
                fileItem.setData(pic);
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                fileItemList.add(fileItem);
            }
        }
    }
}
