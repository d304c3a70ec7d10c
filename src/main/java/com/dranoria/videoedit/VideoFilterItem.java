/*
 * A list row for one video filter, filled from an AuthoringFilter. Numeric fields that the source
 * leaves null become 0, and a thumbnail, when present, is added as a single FileItem whose key is
 * built from ftId. loadState starts at STATE_NONE, and the filter bar's click handling moves it
 * between none, loading and finished; the bar also sets selected and cacheFile.
 */
package com.dranoria.videoedit;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.authoring.api.AuthoringFilter;

import java.util.ArrayList;

public class VideoFilterItem extends BaseItem {
    public static final int STATE_NONE = 1;            //未下载
    public static final int STATE_LOADING = 2;         //下载中
    public static final int STATE_FINISHED = 3;        //下载完成
    public int loadState = STATE_NONE;                 //下载状态
    public long ftId;                               //滤镜ID
    public int defaultIntensity;                    //默认滤镜强度
    public String propertyFile;                     //滤镜文件
    public String title;                            //滤镜名字
    public String thumbnail;                        //滤镜缩略图
    public int filterAlgId;                         //滤镜类型
    public boolean selected;                        //选中状态
    public int progress;                            //下载进度
    public boolean isOriginal;                      //是否是原图
    public String logTrackInfo;
    public String cacheFile;
    /**
     * A null item gives an empty row. The filter bar uses such a row as the original entry and
     * sets isOriginal on it.
     */
    public VideoFilterItem(int viewType, AuthoringFilter item) {
        super(viewType);
        if (item != null) {
            ftId = item.getFtId() == null ? 0L : item.getFtId();
            title = item.getTitle();
            thumbnail = item.getThumbnail();
            defaultIntensity = item.getDefaultIntensity() == null ? 0 : item.getDefaultIntensity();
            // filterAlgId stays 0 when the source has none.
            if (item.getFilterAlgId() != null) {
                filterAlgId = item.getFilterAlgId().intValue();
            }
            propertyFile = item.getPropertyFile();
            if (!TextUtils.isEmpty(thumbnail)) {
                FileItem fileItem = new FileItem(0, 0, BaseItem.createKey(ftId));
                fileItem.setData(thumbnail);
                // The list is created only when needed and sized for the one thumbnail.
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>(1);
                }
                fileItemList.add(fileItem);
            }
            logTrackInfo = item.getLogTrackInfo();
        }
    }
}
