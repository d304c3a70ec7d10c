/*
 * Maps a nutrition plan record onto a list item: scalar fields, tracking info and up to two
 * images, the picture and the icon, kept as FileItems in fileItemList. The constructor adds the
 * picture first and the icon second. update refreshes the fields and swaps each image entry only
 * when its URL changes, keeping the picture at position 0. mPicItem points at the icon entry so
 * that update can find and remove it.
 */
package com.dw.btime.treasury.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.recipe.LibRecipeNutrientPlan;

import java.util.ArrayList;

public class RecipeNutritionPlanItem extends BaseItem {
    public int pid;
    public String name;
    public String title;
    public String url;
    public int type;
    public boolean like;
    public int recoRecipeCount;
    public String secret;
    public String icon;
    public String picture;
    public int commentNum;

    public boolean isFirst = false;
    public boolean isLast = false;

    /**
     * Despite its name, this refers to the icon's FileItem, and it is null when there is no icon.
     */
    public FileItem mPicItem;

    public RecipeNutritionPlanItem(LibRecipeNutrientPlan libRecipeNutrientPlan, int itemType) {
        super(itemType);

        if(libRecipeNutrientPlan == null)
            return;
        // name is taken from the record's tag.
        name = libRecipeNutrientPlan.getTag();

        logTrackInfoV2 = libRecipeNutrientPlan.getLogTrackInfo();
        if(libRecipeNutrientPlan.getPid() != null)
            pid = libRecipeNutrientPlan.getPid();
        if(libRecipeNutrientPlan.getType() != null) {
            type = libRecipeNutrientPlan.getType();
        }
        if(libRecipeNutrientPlan.getCommentNum() != null)
            commentNum = libRecipeNutrientPlan.getCommentNum();
        title = libRecipeNutrientPlan.getTitle();
        if(libRecipeNutrientPlan.getLike() != null)
            like = libRecipeNutrientPlan.getLike();
        if(libRecipeNutrientPlan.getRecoRecipeCount() != null)
            recoRecipeCount = libRecipeNutrientPlan.getRecoRecipeCount();
        secret = libRecipeNutrientPlan.getSecret();
        url = libRecipeNutrientPlan.getUrl();

        // index counts the images added so far, so the icon gets index 1 when a picture exists and
        // 0 when it does not.
        int index = 0;
        if(fileItemList == null) {
            fileItemList = new ArrayList<>();
        }

        picture = libRecipeNutrientPlan.getPicture();
        if(!TextUtils.isEmpty(picture)) {
            FileItem fileItem = new FileItem(itemType, index++, key);
            fileItem.setData(picture);
            fileItemList.add(fileItem);
        }

        icon =  libRecipeNutrientPlan.getIcon();
        if(!TextUtils.isEmpty(icon)) {
            mPicItem = new FileItem(itemType, index++, key);
            mPicItem.setData(icon);
            fileItemList.add(mPicItem);
        }

    }

    /**
     * Unlike the constructor, this does not refresh type.
     */
    public void update(LibRecipeNutrientPlan libRecipeNutrientPlan) {
        if(libRecipeNutrientPlan == null)
            return;

        name = libRecipeNutrientPlan.getTag();
        logTrackInfoV2 = libRecipeNutrientPlan.getLogTrackInfo();
        if(libRecipeNutrientPlan.getPid() != null)
            pid = libRecipeNutrientPlan.getPid();
        title = libRecipeNutrientPlan.getTitle();
        if(libRecipeNutrientPlan.getLike() != null)
            like = libRecipeNutrientPlan.getLike();
        if(libRecipeNutrientPlan.getRecoRecipeCount() != null)
            recoRecipeCount = libRecipeNutrientPlan.getRecoRecipeCount();
        if(libRecipeNutrientPlan.getCommentNum() != null)
            commentNum = libRecipeNutrientPlan.getCommentNum();
        secret = libRecipeNutrientPlan.getSecret();
        url = libRecipeNutrientPlan.getUrl();

        // When the picture changes to a new non-empty URL, the old entry at position 0 is removed
        // only if there was an old picture. The new entry is then inserted at position 0 with
        // index 0. An empty new picture leaves the old one in place.
        if(!TextUtils.isEmpty(libRecipeNutrientPlan.getPicture())
                && !TextUtils.equals(picture, libRecipeNutrientPlan.getPicture())) {
            if(fileItemList == null) {
                fileItemList = new ArrayList<>();
            } else if(!TextUtils.isEmpty(picture) && fileItemList.size() > 0) {
                fileItemList.remove(0);
            }
            picture = libRecipeNutrientPlan.getPicture();
            FileItem fileItem = new FileItem(itemType, 0, key);
            fileItem.setData(picture);
            fileItemList.add(0, fileItem);
        }

        // The icon is replaced only when it is non-empty and changed. The previous icon entry is
        // dropped if present, and the new one is appended with the same index as in the
        // constructor.
        if(!TextUtils.isEmpty(libRecipeNutrientPlan.getIcon())
                && !TextUtils.equals(icon, libRecipeNutrientPlan.getIcon())) {
            if(fileItemList == null) {
                fileItemList = new ArrayList<>();
            } else if(mPicItem != null) {
                fileItemList.remove(mPicItem);
            }
            icon = libRecipeNutrientPlan.getIcon();
            mPicItem = new FileItem(itemType, TextUtils.isEmpty(picture) ? 0 : 1, key);
            mPicItem.setData(icon);
            fileItemList.add(mPicItem);
        }
    }

}
