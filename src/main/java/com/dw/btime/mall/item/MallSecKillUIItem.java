/*
 * Holds one flash-sale product for display, built once by the constructor and refreshed later by
 * update. The constructor sets prices to -1, derives key from schItemId and, when a picture URL
 * exists, adds one FileItem tagged with that key. update rewrites the fields from a newer DTO but
 * reuses the existing key. It rebuilds the image list only when the picture string differs.
 */
package com.dw.btime.mall.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.mall.sale.SaleSeckillItem;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Date;

public class MallSecKillUIItem extends BaseItem{
    public long numIId;
    public String url;
    public String picture;
    public String title;
    public long schItemId;
    public long price;
    public long pricePro;
    public int saleVolume;
    public String desc;
    public int quantity;
    public int status;
    public Date startDate;
    public String tips;
    public boolean withRemind;
    public boolean needBottom = true;

    /**
     * A null item changes nothing. title, desc, tips and url are overwritten even when the new
     * values are null, while startDate is replaced only by a non-null time.
     */
    public void update(SaleSeckillItem item) {
        if (item != null) {
            logTrackInfoV2 = item.getLogTrackInfo();
            numIId = V.tl(item.getNumIId(), numIId);
            schItemId = V.tl(item.getSchItemId(), schItemId);
            withRemind = V.tb(item.getWithRemind(), withRemind);
            if (item.getStartTime() != null) {
                startDate = item.getStartTime();
            }
            quantity = V.ti(item.getQuantity(), quantity);
            price = V.tl(item.getPrice(), price);
            pricePro = V.tl(item.getPricePro(), pricePro);
            saleVolume = V.ti(item.getSaleVolume(), saleVolume);
            status = V.ti(item.getStatus(), status);
            title = item.getTitle();
            desc = item.getDesc();
            tips = item.getTips();
            url = item.getUrl();

            String pic = item.getPicture();
            // TextUtils.equals treats two nulls as equal, so the image list is left alone when
            // both are null. Example: picture "a" becoming "b" clears the list and adds one
            // FileItem for "b"; "a" becoming empty clears it and adds nothing.
            if (!TextUtils.equals(pic, picture)) {
                if (fileItemList != null) {
                    fileItemList.clear();
                }
                picture = pic;
                if (!TextUtils.isEmpty(picture)) {
                    FileItem fileItem = new FileItem(itemType, 0, key);
                    fileItem.setData(picture);
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    fileItemList.add(fileItem);
                }
            }
        }
    }

    public MallSecKillUIItem(int itemType, SaleSeckillItem item) {
        super(itemType);
        price = -1;
        pricePro = -1;
        needBottom = true;

        if (item != null) {
            logTrackInfoV2 = item.getLogTrackInfo();
            schItemId = V.tl(item.getSchItemId());
            // key must be set before the FileItem below is built, since the file item is created
            // with it; with a null item, key is not assigned here.
            key = createKey(schItemId);
            numIId = V.tl(item.getNumIId());
            withRemind = V.tb(item.getWithRemind());
            startDate = item.getStartTime();
            quantity = V.ti(item.getQuantity());
            price = V.tl(item.getPrice(), -1L);
            pricePro = V.tl(item.getPricePro(), -1L);
            saleVolume = V.ti(item.getSaleVolume());
            status = V.ti(item.getStatus());
            title = item.getTitle();
            desc = item.getDesc();
            tips = item.getTips();
            url = item.getUrl();
            picture = item.getPicture();
            if (!TextUtils.isEmpty(picture)) {
                FileItem fileItem = new FileItem(itemType, 0, key);
                fileItem.setData(picture);
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                fileItemList.add(fileItem);
            }
        }
    }
}
