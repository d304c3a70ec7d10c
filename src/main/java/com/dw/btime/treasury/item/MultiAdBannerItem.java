/*
 * Groups several ad banners into one list item and exposes the image files of all of them as a
 * single flat list.
 */
package com.dw.btime.treasury.item;

import com.dw.ad.view.AdBannerItem;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;

import java.util.ArrayList;
import java.util.List;

public class MultiAdBannerItem extends BaseItem {
    public List<AdBannerItem> adBanners;

    public MultiAdBannerItem(int itemType, List<AdBannerItem> adBanners) {
        super(itemType);
        this.adBanners = adBanners;
    }

    @Override
    public List<FileItem> getAllFileList(){
        List<FileItem> allFileList = new ArrayList<>();
        if(adBanners != null){
            for(AdBannerItem adBannerItem : adBanners){
                if(adBannerItem != null && adBannerItem.getAllFileList() != null){
                    allFileList.addAll(adBannerItem.getAllFileList());
                }
            }
        }
        return allFileList;
    }
}
