/*
 * Builds a list item from a parenting ad. It copies tracking data, display text and ids, derives
 * the item key from the ad id, and attaches one FileItem when the ad has a picture. With a null
 * ad, only the item type is set.
 */
package com.dw.btime.parent.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.parenting.PtAdItem;

import java.util.ArrayList;

public class NewParentAdItem extends BaseItem {
    public long aid;
    public long pid;
    public String displayTitle;
    public String desUrl;
    public String des;
    public String tag;

    public NewParentAdItem(int itemType, PtAdItem adItem) {
        super(itemType);
        if (adItem != null) {
            logTrackInfoV2 = adItem.getLogTrackInfo();
            adTrackApiListV2 = adItem.getTrackApiList();
            displayTitle = adItem.getDisplayTitle();
            desUrl = adItem.getDesUrl();
            des = adItem.getDes();
            tag = adItem.getTag();
            aid = adItem.getAid() == null ? 0 : adItem.getAid();
            pid = adItem.getPid() == null ? 0 : adItem.getPid();

            // The key depends on aid, which is 0 when the ad has none. It must be set before the
            // FileItem below, because that item is built with it.
            key = createKey(aid);

            // Clears any existing entries, so the list holds at most this ad's single picture.
            if (fileItemList != null)
                fileItemList.clear();
            String image = adItem.getPicture();
            if (!TextUtils.isEmpty(image)) {
                FileItem fileItem = new FileItem(itemType, 0, 2, key);
                fileItem.setData(image);
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>(1);
                }
                fileItemList.add(fileItem);
            }
        }
    }

}
