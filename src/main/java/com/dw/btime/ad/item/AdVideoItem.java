/*
 * Turns a native landing page into the video list item: it takes the video size, a background
 * color, and a thumbnail FileItem sized to the video.
 */
package com.dw.btime.ad.item;

import android.graphics.Color;
import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.AdOverlayNativeLandingPage;

import java.util.ArrayList;

public class AdVideoItem extends BaseItem {
    public int videoWidth;
    public int videoHeight;
    public int bgColor;

    public AdVideoItem(int type, AdOverlayNativeLandingPage page) {
        super(type);
        if (page != null) {
            Integer width = page.getVideoWidth();
            // A missing or non-positive dimension leaves the field at 0, and that 0 also becomes
            // the thumbnail's display size.
            if (width != null && width > 0) {
                videoWidth = width;
            }
            Integer height = page.getVideoHeight();
            if (height != null && height > 0) {
                videoHeight = height;
            }
            // White is the default. Color.parseColor throws on a string it cannot parse, and the
            // catch then keeps white.
            int bgColor = Color.WHITE;
            if (!TextUtils.isEmpty(page.getBackgroundColor())) {
                try {
                    bgColor = Color.parseColor(page.getBackgroundColor());
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
            this.bgColor = bgColor;
            String videoThum = page.getVideoThumbnail();
            // Without a thumbnail, this constructor leaves fileItemList unset.
            if (!TextUtils.isEmpty(videoThum)) {
                fileItemList = new ArrayList<>();
                FileItem fileItem = new FileItem(type, 0,
                        "" + System.currentTimeMillis());
                fileItem.setData(videoThum);
                fileItem.displayWidth = videoWidth;
                fileItem.displayHeight = videoHeight;
                fileItemList.add(fileItem);
            }
        }
    }
}
