/*
 * Wraps a native landing page's image overlay list as a list item; imgList stays null when the
 * page is null.
 */
package com.dw.btime.ad.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.AdOverlayNativeLandingPage;
import com.dw.btime.dto.overlay.AdOverlayImg;

import java.util.List;

public class AdImageListItem extends BaseItem {
    public List<AdOverlayImg> imgList;

    public AdImageListItem(int type, AdOverlayNativeLandingPage page) {
        super(type);
        if (page != null) {
            imgList = page.getImgList();
        }
    }
}
