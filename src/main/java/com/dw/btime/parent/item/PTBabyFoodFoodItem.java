/*
 * Turns a baby food recipe into a list card with its title, picture, tags, link and a video flag.
 * It also prepares a thumbnail loader when a picture is given.
 */
package com.dw.btime.parent.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.parenting.PTBabyFoodRecipe;

import java.util.List;

public class PTBabyFoodFoodItem extends BaseItem {
    public String title;
    public String qbb6;
    public String thumb;
    public List<String> tagList;
    public boolean isVideo;
    public FileItem thumbFileItem;
    public boolean first;

    public PTBabyFoodFoodItem(int type, PTBabyFoodRecipe recipe) {
        super(type);
        if (recipe != null) {
            logTrackInfoV2 = recipe.getLogTrackInfo();
            title = recipe.getTitle();
            thumb = recipe.getPicture();
            qbb6 = recipe.getUrl();
            tagList = recipe.getTags();
            // isVideo becomes true only when the media type equals 1. A null or any other value
            // leaves it false.
            if (recipe.getMediaType() != null && recipe.getMediaType() == 1) {
                isVideo = true;
            }
            if (!TextUtils.isEmpty(thumb)) {
                // The thumbnail file item uses the key inherited from BaseItem, since this
                // constructor assigns none.
                thumbFileItem = new FileItem(type, 0, 2, key);
                thumbFileItem.isAvatar = false;
                thumbFileItem.setData(thumb);
            }
        }
    }
}
