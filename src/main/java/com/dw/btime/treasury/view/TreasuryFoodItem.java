/*
 * Item model for one food entry, built from a LibFood and refreshed in place by update. It copies
 * text fields and flags; boxed numbers that are null keep their default or earlier value, except
 * the comment count, which becomes 0. A non-empty picture is wrapped in one FileItem that carries
 * the item's key, and getAllFileList returns that list.
 */
package com.dw.btime.treasury.view;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.recipe.EatStatus;
import com.dw.btime.dto.recipe.LibFood;

import java.util.ArrayList;
import java.util.List;

public class TreasuryFoodItem extends BaseItem {
    public String cacheFile;
    public int foodId;
    public int commentNum;
    public boolean liked;
    public boolean last;
    public boolean first;
    public String secret;
    public String des;
    public List<EatStatus> eatList;
    public String eatStatusBaby;
    public String eatStatus;
    public String title;
    public String url;
    public String picture;
    public String shareUrl;
    public int loadState;
    public Object loadTag;
    public String alias;
    public boolean isBottom;
    public boolean isDividerHidden;

    /**
     * A null LibFood returns right after the type is set, leaving foodId 0, no key and no file
     * list.
     */
    public TreasuryFoodItem(int itemType, LibFood libFood) {
        super(itemType);
        if (libFood == null) {
            return;
        }
        this.logTrackInfoV2 = libFood.getLogTrackInfo();
        if (libFood.getId() != null) {
            foodId = libFood.getId();
        }
        // The key is built from foodId, so a missing id gives the key for 0.
        key = createKey(foodId);
        // A null liked keeps false, while a null comment count is written as 0 explicitly.
        if (libFood.getLiked() != null) {
            liked = libFood.getLiked();
        }
        if (libFood.getCommentNum() != null) {
            commentNum = libFood.getCommentNum();
        } else {
            commentNum = 0;
        }
        secret = libFood.getSecret();
        des = libFood.getDes();
        title = libFood.getTitle();
        alias = libFood.getAlias();
        url = libFood.getUrl();
        picture = libFood.getPicture();
        // The constructor creates the file list only for a non-empty picture.
        if (!TextUtils.isEmpty(picture)) {
            FileItem fileItem = new FileItem(this.itemType, 0, key);
            fileItem.setData(picture);
            if (fileItemList == null) fileItemList = new ArrayList<>();
            fileItemList.add(fileItem);
        }
        eatStatus = libFood.getEatStatus();
        eatStatusBaby = libFood.getEatStatusBaby();
        shareUrl = libFood.getShareUrl();
        // A null status list keeps the current eatList rather than clearing it.
        if (libFood.getEatStatusList() != null) {
            eatList = libFood.getEatStatusList();
        }
    }

    /**
     * Refreshes the fields from a newer LibFood but does not recompute key, so the key still comes
     * from the foodId set at construction; a null liked keeps the earlier value.
     */
    public void update(LibFood libFood) {
        if (libFood == null) return;
        this.logTrackInfoV2 = libFood.getLogTrackInfo();
        if (libFood.getId() != null) {
            foodId = libFood.getId();
        }
        if (libFood.getLiked() != null) {
            liked = libFood.getLiked();
        }
        if (libFood.getCommentNum() != null) {
            commentNum = libFood.getCommentNum();
        } else {
            commentNum = 0;
        }
        secret = libFood.getSecret();
        des = libFood.getDes();
        title = libFood.getTitle();
        shareUrl = libFood.getShareUrl();
        alias = libFood.getAlias();
        url = libFood.getUrl();
        // The file list is rebuilt only when the picture string changes, so an unchanged picture
        // keeps the same FileItem instance.
        if(!TextUtils.equals(picture,libFood.getPicture())){
            picture = libFood.getPicture();
            if (fileItemList == null) fileItemList = new ArrayList<>();
            else {
                fileItemList.clear();
            }
            FileItem fileItem = new FileItem(itemType, 0, key);
            fileItem.setData(picture);
            fileItemList.add(fileItem);
        }
        eatStatus = libFood.getEatStatus();
        if (libFood.getEatStatusList() != null) {
            eatList = libFood.getEatStatusList();
        }
        eatStatusBaby = libFood.getEatStatusBaby();
    }

    /**
     * Returns the item's own list, not a copy, and it is null if no file list was ever created.
     */
    @Override
    public List<FileItem> getAllFileList() {
        return fileItemList;
    }
}
