/*
 * Wraps a brand user for display: the nested user goes into a CommunityUserItem, and brand,
 * background, introduction and counters are copied. A non-empty background becomes the only
 * FileItem in fileItemList.
 */
package com.dw.btime.community.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.community.BrandUser;
import com.dw.core.utils.V;

import java.util.ArrayList;

public class PostTagBrandUserItem extends BaseItem {
    public CommunityUserItem mUserItem;
    public boolean isRefresh = true;
    public int brand;
    public String background;
    public String introduction;
    //阅读
    public int readNum;
    //参与
    public int interactionNum;

    /**
     * With a null BrandUser, mUserItem stays null and fileItemList is never created.
     */
    public PostTagBrandUserItem(BrandUser user, int itemType) {
        super(itemType);
        if (user != null) {
            logTrackInfoV2 = user.getLogTrackInfo();
            mUserItem = new CommunityUserItem(itemType, user.getUser(), key);
            brand = V.ti(user.getBrand());
            background = user.getBackground();
            introduction = user.getIntroduction();
            readNum = V.ti(user.getReadNum());
            interactionNum = V.ti(user.getInteractionNum());

            // fileItemList is created only here, so it stays unset when the background is empty.
            if (!TextUtils.isEmpty(background)) {
                fileItemList = new ArrayList<>();
                FileItem tFile = new FileItem(itemType, 0, 2, key);
                tFile.setData(background);
                fileItemList.add(tFile);
            }
        }
    }
}
