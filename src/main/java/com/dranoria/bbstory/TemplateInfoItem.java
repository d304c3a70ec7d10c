/*
 * Wraps a TemplateInfo as a list item that carries download state and photo-count limits. The
 * constructor copies tmpId into tid and key, and puts the thumbnail into a single-entry
 * fileItemList. Missing counts default to a minimum of 3 and a maximum of 20. With null info, tid
 * stays -1 and both counts stay 0.
 */
package com.dranoria.bbstory;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dranoria.bbstory.dto.bbstory.TemplateInfo;

import java.util.ArrayList;

public class TemplateInfoItem extends BaseItem {
    public TemplateInfo mTemplateInfo;
    public boolean isDownloading = false;
    public boolean isDownloaded = false;
    public int progress = 0;
    public int maxPhotoCount;
    public int minPhotoCount;
    /**
     * -1 means the template had no id, or there was no template at all.
     */
    public long tid = -1L;
    public TemplateInfoItem(TemplateInfo info, int type) {
        super(type);
        this.mTemplateInfo = info;
        if (info != null) {
            this.minPhotoCount = info.getMinFileCount() == null ? 3 : info.getMinFileCount();
            this.maxPhotoCount = info.getMaxFileCount() == null ? 20 : info.getMaxFileCount();
        }
        if(mTemplateInfo != null) {
            this.logTrackInfoV2 = mTemplateInfo.getLogTrackInfo();
            if (mTemplateInfo.getTmpId() != null) {
                tid = mTemplateInfo.getTmpId();
                // key is set here, before the thumbnail FileItem below is built with it; when
                // tmpId is null, that FileItem gets whatever key BaseItem already holds.
                key = createKey(mTemplateInfo.getTmpId());
            }

            String thumb = mTemplateInfo.getThumb();
            if (!TextUtils.isEmpty(thumb)) {
                FileItem fileItem = new FileItem(type, 0, key);
                fileItem.setData(thumb);
                // An existing list is cleared rather than replaced, so exactly one thumbnail entry
                // remains.
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                } else {
                    fileItemList.clear();
                }
                fileItemList.add(fileItem);
            }
        }
    }
}
