/*
 * Holds one home-page navigation entry: column id, title, target url and icon. When the icon is
 * non-empty it is wrapped in a FileItem with fitType 2 and appended to fileItemList, so the icon
 * image is loaded the same way as other item images.
 */
package com.dw.btime.hd.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.hardware.home.HDHomeNavigationItem;

import java.util.ArrayList;

public class HdHomeNavItem extends BaseItem {
    private int tid; //栏目id
    private String title;
    private String url;
    private String icon;

    public HdHomeNavItem(int itemType, HDHomeNavigationItem homeNavigationItem) {
        super(itemType);
        if(homeNavigationItem != null) {
            // A missing tid becomes 0; with a null homeNavigationItem every field stays null or 0
            // and no icon is queued.
            tid = homeNavigationItem.getTid() == null ? 0 : homeNavigationItem.getTid();
            title = homeNavigationItem.getTitle();
            url = homeNavigationItem.getUrl();
            icon = homeNavigationItem.getIcon();
            this.logTrackInfoV2 = homeNavigationItem.getLogTrackInfo();
            if(!TextUtils.isEmpty(icon)) {
                FileItem iconItem = new FileItem(itemType, 0, key);
                iconItem.fitType = 2;
                iconItem.setData(icon);
                // fileItemList is created only when the first icon needs it.
                if(fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                fileItemList.add(iconItem);
            }
        }
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
