/*
 * Sizes square thumbnails to one third of the screen's usable width and prefetches icon images at
 * that size through DownloadMgr. setPicWidth must run before preloadIcon; until then both sizes
 * are 0 and downloads are requested at 0 by 0.
 */
package com.dw.btime.community.view;

import android.content.Context;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.community.R;
import com.dw.btime.engine.DownloadMgr;

import java.util.List;

public class BtPkDataHelper {
    private static int picWidth;
    private static int picHeight;

    public static void setPicWidth(Context context) {
        int width = BTScreenUtils.getScreenWidth(context);
        int imageMargin = context.getResources().getDimensionPixelSize(R.dimen.community_post_imageview_margin);
        int picPadding = context.getResources().getDimensionPixelSize(R.dimen.community_post_imageview_padding);
        // Example: a 1080 px screen with padding 12 and margin 15 gives (1080 - 24 - 30 - 10) / 3
        // = 338, using integer division.
        width = (width - 2 * picPadding - 2 * imageMargin - 10) / 3;
        picWidth = width;
        picHeight = width;
    }

    public static void preloadIcon(List<String> iconUrls) {
        if (iconUrls == null || iconUrls.size() == 0) {
            return;
        }
        // The try wraps the whole loop, so one failing download skips every icon after it.
        try {
            for (String iconUrl : iconUrls) {
                if(iconUrl == null) continue;
                DownloadMgr.downloadFile(iconUrl, picWidth, picHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
