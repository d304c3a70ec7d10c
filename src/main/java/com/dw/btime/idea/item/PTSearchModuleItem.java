/*
 * Maps a search tool card into a row model. Title, description, button label and button link are
 * copied as they are. The picture URL becomes a thumb file item marked as not an avatar, but only
 * when it is non-empty. With a null DTO every field stays null.
 */
package com.dw.btime.idea.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.parenting.PTLibSearchTool;

public class PTSearchModuleItem extends BaseItem {
    public String title, des, thumb, btnTitle, qbb6Url;
    public FileItem thumbFile;

    public PTSearchModuleItem(int viewType, PTLibSearchTool ptLibSearchTool) {
        super(viewType);
        if (ptLibSearchTool != null) {
            logTrackInfoV2 = ptLibSearchTool.getLogTrackInfo();
            title = ptLibSearchTool.getTitle();
            des = ptLibSearchTool.getDes();
            btnTitle = ptLibSearchTool.getButtonTitle();
            // The button URL is what the row keeps as qbb6Url, and the picture is what it keeps as
            // thumb.
            qbb6Url = ptLibSearchTool.getButtonUrl();
            thumb = ptLibSearchTool.getPicture();
            if (!TextUtils.isEmpty(thumb)) {
                thumbFile = new FileItem(viewType, 0, 2, key);
                thumbFile.isAvatar = false;
                thumbFile.setData(thumb);
            }
        }
    }

}
