/*
 * Copies one homepage category's ids, title, link, image and tracking info into a list item. When
 * an image exists it also prepares an avatar file item.
 */
package com.dw.btime.mall.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.mall.MallHomepageCategoryDTO;

public class MallHomeCategoryItem extends BaseItem {
    public long id;
    public long categoryId;//分类ID
    public String title;
    public String url;
    public String img;

    public MallHomeCategoryItem(int itemType, MallHomepageCategoryDTO category) {
        super(itemType);
        if (category != null) {
            // A null boxed id leaves categoryId or id at 0.
            if (category.getCategoryId() != null) {
                categoryId = category.getCategoryId();
            }
            if (category.getId() != null) {
                id = category.getId();
            }
            title = category.getTitle();
            url = category.getUrl();
            img = category.getImg();
            if (!TextUtils.isEmpty(category.getImg())) {
                // An existing avatarItem is reused rather than replaced. A new one is built with
                // the inherited key, and fitType 1 is applied whenever the category has a
                // non-empty image.
                if (avatarItem == null) {
                    avatarItem = new FileItem(itemType, 0, key);
                }
                avatarItem.fitType = 1;
                avatarItem.setData(category.getImg());
            }
            logTrackInfoV2 = category.getLogTrackInfo();
        }
    }
}
