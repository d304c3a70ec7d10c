/*
 * Wraps an ActivityWorkRecommend as an image item that starts out selected. Its data string feeds
 * avatarItem, which the image holder loads. The entity must be non-null.
 */
package com.dw.btime.timelinetag.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.activity.ActivityWorkRecommend;
import com.dw.core.utils.V;

/**
 * 作品上传列表项item
 */
public class WorksUploadListImgItem extends BaseItem {

    public long actId;
    public String gsonData;
    public boolean selected = true;

    public WorksUploadListImgItem(int type, ActivityWorkRecommend entity) {
        super(type);
        actId = V.tl(entity.getActId());
        gsonData = entity.getData();

        // The file item's key is the creation time in milliseconds, as text.
        avatarItem = new FileItem(type, 0, System.currentTimeMillis() + "");
        avatarItem.setData(gsonData);
    }

}
