/*
 * Builds a list item for one overlay image: it wraps the image data in a single FileItem, works
 * out a height-to-width ratio for layout, copies the overlay's tracking info, and sorts the rect
 * URLs by ascending priority. All of this happens in the constructor. With a null overlay or empty
 * image data, the constructor sets no file list or rect URLs, and the ratio stays 1.
 */
package com.dw.btime.ad.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.overlay.AdOverlayImg;
import com.dw.btime.dto.overlay.AdOverlayRectUrl;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdImageItem extends BaseItem {
    public List<AdOverlayRectUrl> rectUrls;
    /**
     * Height divided by width. The default of 1 means square and is kept when no usable size is
     * found.
     */
    public float imgRatio = 1;
    private final float baseRatio = 1.0f;

    public AdImageItem(int type, AdOverlayImg imgOverlay) {
        super(type);
        if (imgOverlay != null && !TextUtils.isEmpty(imgOverlay.getImgData())) {
            this.rectUrls = imgOverlay.getUrls();
            String data = imgOverlay.getImgData();
            fileItemList = new ArrayList<>();
            FileItem fileItem = new FileItem(type, 0, "" + System.currentTimeMillis());
            fileItem.setData(data);
            if (fileItem.url != null) {
                imgRatio = calcImgRatio(imgOverlay);
            } else if (fileItem.gsonData != null) {
                FileData fileData = FileDataUtils.createFileData(data);
                if (fileData != null && fileData.getWidth() != null
                        && fileData.getHeight() != null
                        && fileData.getWidth() > 0
                        && fileData.getHeight() > 0) {
                    imgRatio = baseRatio * fileData.getHeight() / fileData.getWidth();
                } else {
                    imgRatio = calcImgRatio(imgOverlay);
                }
            }
            fileItemList.add(fileItem);
            logTrackInfoV2 = imgOverlay.getLogTrackInfo();
        }
        if (rectUrls != null && rectUrls.size() > 1) {
            Collections.sort(rectUrls, new Comparator<AdOverlayRectUrl>() {
                @Override
                public int compare(AdOverlayRectUrl o1, AdOverlayRectUrl o2) {
                    int result = 0;
                    // Null priorities count as 0, so items sort by ascending priority.
                    // Collections.sort is stable, so items with equal priorities keep their
                    // incoming order.
                    int priority = (o1.getPriority() == null ? 0 : o1.getPriority()) - (o2.getPriority() == null ? 0 : o2.getPriority());
                    if (priority > 0) {
                        result = 1;
                    } else if (priority < 0) {
                        result = -1;
                    }
                    return result;
                }
            });
        }
    }

    /**
     * Returns 1 when either declared dimension is missing or not positive, so the ratio is never
     * zero and never comes from a division by zero.
     */
    private float calcImgRatio(AdOverlayImg imgOverlay) {
        if (imgOverlay.getWidth() != null && imgOverlay.getHeight() != null
                && imgOverlay.getWidth() > 0 && imgOverlay.getHeight() > 0) {
            return imgOverlay.getHeight() * baseRatio / imgOverlay.getWidth();
        } else {
            return 1;
        }
    }
}
