/*
 * Holds one baby food entry as a row with its title, description, picture, link and tracking info,
 * plus a thumbnail loader when a picture is given. The last flag starts false and is set by
 * PTBabyFoodMoreItem for the entry at the final position.
 */
package com.dw.btime.parent.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.parenting.PTBabyFoodItem;

public class PTBabyFoodMoreSubItem extends BaseItem {
    public String title;
    public String des;
    public String thumb;
    public String qbb6;
    public FileItem thumbFileItem;
    public boolean last;

    public PTBabyFoodMoreSubItem(int type, PTBabyFoodItem item) {
        super(type);
        // A null entry leaves all fields at their defaults, so thumbFileItem stays null.
        if (item != null) {
            title = item.getTitle();
            des = item.getDes();
            thumb = item.getPicture();
            qbb6 = item.getUrl();
            logTrackInfoV2 = item.getLogTrackInfo();
            if (!TextUtils.isEmpty(thumb)) {
                thumbFileItem = new FileItem(type, 0, 2, key);
                thumbFileItem.isAvatar = false;
                thumbFileItem.setData(thumb);
            }
        }
    }
}
