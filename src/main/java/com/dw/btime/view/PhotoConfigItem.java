/*
 * List item that copies title, description and type from ClientPhotoConfigData, replacing nulls
 * with "" and -1. With null data, every field keeps its default and the selected argument is
 * ignored. needTopLine and isLast are left for the caller to set.
 */
package com.dw.btime.view;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.commons.ClientPhotoConfigData;

public class PhotoConfigItem extends BaseItem {
    public String title;
    public String des;
    public int type;
    public boolean selected = false;
    public boolean needTopLine;
    public boolean isLast = false;

    public PhotoConfigItem(ClientPhotoConfigData data, boolean selected, int itemLayoutId) {
        super(itemLayoutId);
        if (data != null) {
            title = data.getTitle() == null ? "" : data.getTitle();
            des = data.getDes() == null ? "" : data.getDes();
            type = data.getType() == null ? -1 : data.getType();
            this.selected = selected;
        }
    }
}
