/*
 * Adapts an ad flow record into an item shown among album entries, copying its tracking data, ids,
 * position, title, link and tags. For one flow type it also registers the flow's photos as
 * FileItems, and other types get no file list from this class.
 */
package com.dw.btime.treasury.item;

import android.text.TextUtils;

import com.dw.ad.dto.ad.AdFlow;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.ad.AdBaseItem;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.List;

public class TreasuryAlbumAdItem extends BaseItem {
    public AdBaseItem adBaseItem;
    public long pid;
    public int positionInItems;

    public String title;
    public int flowType;
    public String qbb6url;
    public List<String> tagList;

    public TreasuryAlbumAdItem(int itemType, AdFlow adFlow) {
        super(itemType);
        if (adFlow != null) {
            adTrackApiListV2 = adFlow.getTrackApiList();
            logTrackInfoV2 = adFlow.getLogTrackInfo();
            if (adFlow.getPid() != null) {
                pid = adFlow.getPid();
            }
            adBaseItem = adFlow;
            positionInItems = adFlow.getPosition();
            title = adFlow.getDisplayTitle();
            qbb6url = adFlow.getDesUrl();
            tagList = adFlow.getTagList();
            flowType = V.ti(adFlow.getFlowType());
            // Photos are loaded here only for flow type 11.
            if (flowType == 11) {
                List<String> picListV2 = adFlow.getPhotoList();
                // i counts only the pictures actually added, so empty entries leave no gap: ["a",
                // "", "b"] gives indexes 0 and 1.
                int i = 0;
                if (picListV2 != null) {
                    for (String picture : picListV2) {
                        if (TextUtils.isEmpty(picture)) {
                            continue;
                        }
                        // The list is created lazily, so it stays null when no photo is non-empty.
                        if (fileItemList == null) {
                            fileItemList = new ArrayList<>();
                        }
                        FileItem fileItem = new FileItem(itemType, i, key);
                        fileItem.setData(picture);
                        fileItemList.add(fileItem);
                        i++;
                    }
                }
            }
        }
    }
}
