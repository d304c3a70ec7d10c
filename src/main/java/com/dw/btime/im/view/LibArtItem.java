/*
 * Turns a library entry, whose data field holds a JSON string, into a card model. The numeric type
 * chooses a typed DTO to parse first, which for most types supplies only url. The same JSON is
 * then parsed again as LibBaseItem, and whatever that yields sets the id, key, counts, text fields
 * and image. Each parse has its own try block, so a failure is printed and the remaining steps
 * still run. The cover picture becomes a FileItem in fileItemList created with the card's key.
 * update refreshes an existing card, updateKey re-keys its image items, and getAllFileList exposes
 * the list.
 */
package com.dw.btime.im.view;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.library.LibBaseItem;
import com.dw.btime.dto.library.LibBaseItemData;
import com.dw.btime.dto.news.LibArticle;
import com.dw.btime.dto.recipe.LibFood;
import com.dw.btime.dto.recipe.LibRecipe;
import com.dw.btime.dto.recipe.LibRecipeNutrientPlan;
import com.dw.core.utils.V;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class LibArtItem extends BaseItem {
    public int itemId;
    public int libType;
    public int commentNum;
    public boolean liked;
    public String title;
    public String des;
    public String picture;
    public String url;
    public String secret;
    public String shareUrl;

    public LibArtItem(int type, LibBaseItemData data) {
        super(type);
        if (data != null) {
            // The boxed type is passed to V.toInt here, while update does its own null check and
            // treats a null type as 0.
            int itemType = V.toInt(data.getType());
            LibBaseItem baseItem = null;
            // With empty data nothing is parsed: fields keep their defaults, key is not assigned
            // here and fileItemList is not created.
            if (!TextUtils.isEmpty(data.getData())) {
                Gson gson = GsonUtil.createGson();
                switch (itemType) {
                    // Type 16 is the only case that fills the whole card from its own DTO,
                    // including key and image; des is not among the fields it sets.
                    case 16:
                        try {
                            LibRecipeNutrientPlan nutrientPlan = gson.fromJson(data.getData(), LibRecipeNutrientPlan.class);
                            if (nutrientPlan != null) {
                                url = nutrientPlan.getUrl();
                                itemId = V.toInt(nutrientPlan.getPid(), itemId);
                                key = createKey(itemId);
                                libType = V.toInt(nutrientPlan.getType(), libType);
                                commentNum = V.toInt(nutrientPlan.getCommentNum(), commentNum);
                                liked = V.toBool(nutrientPlan.getLike(), liked);
                                title = nutrientPlan.getTitle();
                                picture = nutrientPlan.getPicture();
                                secret = nutrientPlan.getSecret();
                                shareUrl = nutrientPlan.getShareUrl();
                                if (!TextUtils.isEmpty(picture)) {
                                    FileItem imageItem = new FileItem(type, 0, key);
                                    imageItem.setData(picture);
                                    if (fileItemList == null)
                                        fileItemList = new ArrayList<FileItem>();
                                    fileItemList.add(imageItem);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    // Types 0, 2 and 8 contribute only url. Any type other than these and 16
                    // leaves url null, because the LibBaseItem step never sets it.
                    case 0:
                        try {
                            LibArticle libArticle = gson.fromJson(data.getData(), LibArticle.class);
                            if (libArticle != null) {
                                url = libArticle.getUrl();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            LibRecipe libRecipe = gson.fromJson(data.getData(), LibRecipe.class);
                            if (libRecipe != null) {
                                url = libRecipe.getUrl();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case 8:
                        try {
                            LibFood libFood = gson.fromJson(data.getData(), LibFood.class);
                            if (libFood != null) {
                                url = libFood.getUrl();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                }
                // Runs for every type, including 16. When it yields an object, it overwrites the
                // card fields and key from its own id and replaces any image entry in
                // fileItemList with its own.
                try {
                    baseItem = gson.fromJson(data.getData(), LibBaseItem.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (baseItem != null) {
                // The field's current value is passed as the second argument, so after case 16 it
                // is the value that case set.
                itemId = V.toInt(baseItem.getId(), itemId);
                // The key is rebuilt from this id, and the image item below is created with it, so
                // the FileItem and the card share the key.
                key = createKey(itemId);
                libType = V.toInt(baseItem.getType(), libType);
                commentNum = V.toInt(baseItem.getCommentNum(), commentNum);
                liked = V.toBool(baseItem.getLiked(), liked);
                title = baseItem.getTitle();
                des = baseItem.getDes();
                picture = baseItem.getPicture();
                secret = baseItem.getSecret();
                shareUrl = baseItem.getShareUrl();
                if (!TextUtils.isEmpty(picture)) {
                    FileItem imageItem = new FileItem(type, 0, key);
                    imageItem.setData(picture);
                    if (fileItemList == null)
                        fileItemList = new ArrayList<FileItem>();
                    else
                        fileItemList.clear();
                    fileItemList.add(imageItem);
                }
            }
        }
    }

    /**
     * Refreshes the card in place without recomputing the key, even when the id changes. There is
     * no case 16 here, so that type's url is not refreshed.
     */
    public void update(LibBaseItemData data) {
        if (data != null) {
            // A null type stays 0 and is therefore parsed as case 0.
            int dataType = 0;
            if (data.getType() != null) {
                dataType = data.getType();
            }
            LibBaseItem baseItem = null;
            if (!TextUtils.isEmpty(data.getData())) {
                Gson gson = GsonUtil.createGson();
                switch (dataType) {
                    case 0:
                        try {
                            LibArticle libArticle = gson.fromJson(data.getData(), LibArticle.class);
                            if (libArticle != null) {
                                url = libArticle.getUrl();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            LibRecipe libRecipe = gson.fromJson(data.getData(), LibRecipe.class);
                            if (libRecipe != null) {
                                url = libRecipe.getUrl();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case 8:
                        try {
                            LibFood libFood = gson.fromJson(data.getData(), LibFood.class);
                            if (libFood != null) {
                                url = libFood.getUrl();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                }
                try {
                    baseItem = gson.fromJson(data.getData(), LibBaseItem.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (baseItem != null) {
                // Boxed numbers overwrite only when present, while title, des, secret and shareUrl
                // are replaced every time and may become null.
                if (baseItem.getId() != null) {
                    itemId = baseItem.getId();
                }
                if (baseItem.getType() != null) {
                    libType = baseItem.getType();
                }
                if (baseItem.getCommentNum() != null) {
                    commentNum = baseItem.getCommentNum();
                }
                if (baseItem.getLiked() != null) {
                    liked = baseItem.getLiked();
                }
                title = baseItem.getTitle();
                des = baseItem.getDes();
                secret = baseItem.getSecret();
                shareUrl = baseItem.getShareUrl();
                // The image list is rebuilt only when the picture string changes; an unchanged
                // picture keeps the existing FileItem. A change clears the list first, so it holds
                // exactly one entry afterwards, created with the current key.
                if (!TextUtils.equals(picture, baseItem.getPicture())) {
                    picture = baseItem.getPicture();
                    if (fileItemList == null)
                        fileItemList = new ArrayList<FileItem>();
                    else
                        fileItemList.clear();
                    FileItem imageItem = new FileItem(itemType, 0, key);
                    imageItem.setData(picture);
                    fileItemList.add(imageItem);
                }
            }
        }
    }

    @Override
    public void updateKey(String key) {
        super.updateKey(key);
        if (fileItemList != null) {
            for (FileItem item : fileItemList) {
                if (item == null) continue;
                item.key = key;
            }
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        return fileItemList;
    }
}
