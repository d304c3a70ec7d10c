/*
 * Turns a baby food news entry into a row with its title, description, picture, link and tracking
 * info. A thumbnail loader is built only for a non-empty picture.
 */
package com.dw.btime.parent.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.parenting.PTBabyFoodNews;

public class PTBabyFoodPointWithPicItem extends BaseItem {
    public String title;
    public String des;
    public String thumb;
    public String qbb6;
    public FileItem thumbFileItem;
    /**
     * first, hasInit and titleSingleLine are never touched by the constructor, so each starts
     * false.
     */
    public boolean first;
    public boolean hasInit = false;
    public boolean titleSingleLine = false;

    public PTBabyFoodPointWithPicItem(int type, PTBabyFoodNews news) {
        super(type);
        if (news != null) {
            logTrackInfoV2 = news.getLogTrackInfo();
            title = news.getTitle();
            des = news.getDes();
            thumb = news.getPicture();
            qbb6 = news.getUrl();
            // The thumbnail file item takes the key inherited from BaseItem, because this
            // constructor does not assign one.
            if (!TextUtils.isEmpty(thumb)) {
                thumbFileItem = new FileItem(type, 0, 2, key);
                thumbFileItem.isAvatar = false;
                thumbFileItem.setData(thumb);
            }
        }
    }
}
