/*
 * Builds a list item for one authoring filter by copying fields from an AuthoringFilter into
 * public fields. Ids stay -1 and intensity stays 0 when the source leaves them null. Picture URLs
 * become FileItems: the special-effect picture is passed through ImageLoaderUtil straight away,
 * while the thumbnail only gets its data set.
 */
package com.dw.btime.module.baopai.filter;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.authoring.api.AuthoringFilter;
import com.dw.btime.dto.authoring.api.AuthoringFilterPropertyExtend;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;

public class FilterItem extends BaseItem {
    /**
     * Stays -1 when the filter has no id; ftAid behaves the same with the algorithm id.
     */
    public long ftId = -1;
    public long ftAid = -1;
    public int value = 0;
    public String title;
    public FileItem specialPicItem;
    public FileItem thumbItem;
    public boolean isChecked = false;
    public AuthoringFilter filter;
    public String propertyFile;
    public AuthoringFilterPropertyExtend filterExtend;
    public String logTrackInfo;
    public String dataSource;

    public FilterItem(int itemType, AuthoringFilter f) {
        super(itemType);
        this.filter = f;
        // With a null filter, every other field keeps its declared default.
        if (f == null)
            return;
        this.logTrackInfo = f.getLogTrackInfo();
        this.title = f.getTitle();
        String picUrl = f.getSpecialEffectPicture();
        if (!TextUtils.isEmpty(picUrl)) {
            specialPicItem = new FileItem(0, 0, "");
            specialPicItem.setData(picUrl);
            ImageLoaderUtil.dealWithFileItem(specialPicItem);
        }
        if (f.getFtId() != null)
            this.ftId = f.getFtId();
        if (f.getFilterAlgId() != null)
            this.ftAid = f.getFilterAlgId();
        this.propertyFile = f.getPropertyFile();
        if (f.getDefaultIntensity() != null)
            this.value = f.getDefaultIntensity();
        this.filterExtend = f.getExtend();
        String thumb = f.getThumbnail();
        if (!TextUtils.isEmpty(thumb)) {
            // Unlike the special picture, this FileItem takes the item type and the current time
            // in milliseconds as its third argument, and it is not handed to ImageLoaderUtil.
            thumbItem = new FileItem(itemType, 0, String.valueOf(System.currentTimeMillis()));
            thumbItem.setData(thumb);
        }
    }
}
