/*
 * Wraps one parenting tool as a grid cell holding its title, link, id and tracking data. When the
 * tool has an icon, it also holds a single image file item keyed by the tool id.
 */
package com.dw.btime.parent.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.parenting.ParentingTool;

import java.util.ArrayList;

public class NewParentToolSubItem extends BaseItem {
    public String title;
    public String url;
    public int tid;

    public NewParentToolSubItem(int type, ParentingTool tool) {
        super(type);
        if (tool == null) {
            return;
        }
        this.title = tool.getTitle();
        this.url = tool.getUrl();
        // A missing tid becomes 0, so every tool without an id gets the same key from
        // createKey(0).
        if (tool.getTid() != null) {
            tid = tool.getTid();
        } else {
            tid = 0;
        }
        key = createKey(tid);

        adTrackApiListV2 = tool.getTrackApiList();
        logTrackInfoV2 = tool.getLogTrackInfo();

        String icon = tool.getIcon();
        if (!TextUtils.isEmpty(icon)) {
            // The key is computed above, before this file item is built, so the icon loader
            // carries the tool's key.
            if (fileItemList == null) {
                fileItemList = new ArrayList<FileItem>(1);
            }
            FileItem fileItem = new FileItem(type, 0,
                    1, key);
            fileItem.setData(icon);
            fileItemList.add(fileItem);
        }
    }

}
