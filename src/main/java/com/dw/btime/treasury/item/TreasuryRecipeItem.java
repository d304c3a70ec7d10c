/*
 * Holds the display data for one recipe entry, taken from a LibRecipe, along with the image file
 * items the list loads for it. The constructor copies every field, keeping zero or false where a
 * boxed value is null. It then builds fileItemList with the icon first and the thumb after it.
 * update refreshes the same object in place. It swaps an image only when its URL changes and keeps
 * the list order of icon before thumb. getAllFileList hands that list to callers.
 */
package com.dw.btime.treasury.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.library.Category;
import com.dw.btime.dto.recipe.LibRecipe;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TreasuryRecipeItem extends BaseItem {
    public String keywords;
    public String constant;
    public int recId;
    public boolean isVideo;
    public int recType;
    public int status;
    public String subDes;
    public String meal;
    public String title;
    public String des;
    public String shareUrl;
    public Date publishTime;
    public String icon;
    public String thumb;
    public String url;
    public int startMonth;
    public int endMonth;
    public int likeNum;
    public boolean liked;
    public int commentNum;
    public String secret;
    public int showTag;

    public int loadState = 0;
    public Object loadTag = null;
    public boolean first;
    public boolean last;
    /**
     * Holds only the name of the recipe's first category.
     */
    public String recipeCategory;

    public TreasuryRecipeItem(LibRecipe recipe, int itemType) {
        super(itemType);
        if (recipe != null) {
            List<Category> categories = recipe.getCategories();
            if (categories != null && !categories.isEmpty()) {
                // Any further categories are ignored.
                this.recipeCategory = categories.get(0).getName();
            }
            logTrackInfoV2 = recipe.getLogTrackInfo();
            if (recipe.getId() != null) {
                recId = recipe.getId();
            }
            keywords = recipe.getKeywords();
            constant=recipe.getConstant();
            // This must follow the id copy, because the key is built from recId; a null id leaves
            // recId at 0 and gives createKey(0). The file items below are created with this key,
            // so it must be set before them.
            key = createKey(recId);
            isVideo = !TextUtils.isEmpty(recipe.getVideo());
            if (recipe.getType() != null) {
                recType = recipe.getType();
            }
            if (recipe.getStatus() != null) {
                status = recipe.getStatus();
            }
            subDes = recipe.getSupDes();
            meal = recipe.getMeal();
            title = recipe.getName();
            des = recipe.getMainDes();
            shareUrl = recipe.getShareUrl();
            if (recipe.getPublishTime() != null) {
                publishTime = recipe.getPublishTime();
            }
            // The icon's file item gets index 0. The thumb gets 1 when an icon exists and 0
            // otherwise. For example, icon and thumb give [icon#0, thumb#1], while a thumb alone
            // gives [thumb#0].
            int photoIndex = 0;
            icon = recipe.getIcon();
            if (!TextUtils.isEmpty(icon)) {
                FileItem item = new FileItem(itemType, photoIndex, key);
                item.setData(icon);
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                photoIndex++;
                fileItemList.add(item);
            }
            thumb = recipe.getThumb();
            if (!TextUtils.isEmpty(thumb)) {
                FileItem item = new FileItem(itemType, photoIndex, key);
                item.setData(thumb);
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                fileItemList.add(item);
            }
            url = recipe.getUrl();
            if (recipe.getStartMonth() != null) {
                startMonth = recipe.getStartMonth();
            }
            if (recipe.getEndMonth() != null) {
                endMonth = recipe.getEndMonth();
            }
            if (recipe.getLikeNum() != null) {
                likeNum = recipe.getLikeNum();
            }
            if (recipe.getLiked() != null) {
                liked = recipe.getLiked();
            }
            if (recipe.getCommentNum() != null) {
                commentNum = recipe.getCommentNum();
            }
            secret = recipe.getSecret();
            if (recipe.getShowTag() != null) {
                showTag = recipe.getShowTag();
            }
        }
    }

    /**
     * Refreshes this item from a newer LibRecipe without rebuilding it. The key is not recomputed
     * here, so it stays the one made at construction even if the id changes.
     */
    public void update(LibRecipe recipe) {
        if (recipe != null) {
            // Unlike the constructor path, an empty category list leaves the previous category
            // name in place.
            if (ArrayUtils.isNotEmpty(recipe.getCategories())) {
                this.recipeCategory = recipe.getCategories().get(0).getName();
            }
            logTrackInfoV2 = recipe.getLogTrackInfo();
            recId = V.toInt(recipe.getId(), recId);
            recType = V.toInt(recipe.getType(), recType);
            status = V.toInt(recipe.getStatus(), status);
            subDes = recipe.getSupDes();
            meal = recipe.getMeal();
            title = recipe.getName();
            des = recipe.getMainDes();
            if (recipe.getPublishTime() != null) {
                publishTime = recipe.getPublishTime();
            }
            int photoIndex = 0;
            // The icon is replaced only when the new one is non-empty and differs, so an empty
            // icon in the update keeps the old image. Slot 0 is removed only when an old icon
            // existed, because without one slot 0 may hold the thumb. The new icon is inserted at
            // 0 to stay first.
            if (!TextUtils.isEmpty(recipe.getIcon()) && !TextUtils.equals(icon, recipe.getIcon())) {
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                } else if (!TextUtils.isEmpty(icon) && fileItemList.size() > 0) {
                    fileItemList.remove(0);
                }
                icon = recipe.getIcon();
                FileItem item = new FileItem(itemType, photoIndex, key);
                item.setData(icon);
                fileItemList.add(0, item);
            }
            // photoIndex moves to 1 whenever an icon is present.
            if (!TextUtils.isEmpty(icon)) {
                photoIndex++;
            }
            // The thumb is replaced only when it is non-empty and changed. With [icon, oldThumb],
            // remove(1) drops the old thumb, and the append yields [icon, newThumb] at index 1.
            if (!TextUtils.isEmpty(recipe.getThumb()) && !TextUtils.equals(thumb, recipe.getThumb())) {
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                } else if (fileItemList.size() > 1) {
                    fileItemList.remove(1);
                }
                thumb = recipe.getThumb();
                FileItem item = new FileItem(itemType, photoIndex, key);
                item.setData(thumb);
                fileItemList.add(item);
            }

            url = recipe.getUrl();
            shareUrl = recipe.getShareUrl();
            startMonth = V.toInt(recipe.getStartMonth(), startMonth);
            endMonth = V.toInt(recipe.getEndMonth(), endMonth);
            likeNum = V.toInt(recipe.getLikeNum(), likeNum);
            liked = V.toBool(recipe.getLiked(), liked);
            commentNum = V.toInt(recipe.getCommentNum(), commentNum);
            secret = recipe.getSecret();
            showTag = V.toInt(recipe.getShowTag(), showTag);
        }
    }

    /**
     * Returns the live list, which is null when the recipe had no icon or thumb.
     */
    @Override
    public List<FileItem> getAllFileList() {
        return fileItemList;
    }
}
