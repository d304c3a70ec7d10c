/*
 * Converts a recipe group record into a list item with its ids, title, link and picture. The
 * picture is registered as the item's single FileItem, keyed by the group id.
 */
package com.dw.btime.treasury.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.recipe.LibRecipeGroup;

import java.util.ArrayList;

public class RecipeGroupItem extends BaseItem {
    public int gid;
    public int parentId;
    public String title;
    public String url;
    public String picture;

    public boolean isSelected = false;

    public RecipeGroupItem(int itemType, LibRecipeGroup libRecipeGroup) {
        super(itemType);
        if(libRecipeGroup != null) {
            logTrackInfoV2 = libRecipeGroup.getLogTrackInfo();
            // A null gid leaves 0, and the key below is built from whatever value gid ends up
            // with.
            if(libRecipeGroup.getGid() != null)
                gid = libRecipeGroup.getGid();
            key = createKey(gid);
            if(libRecipeGroup.getParentId() != null)
                parentId = libRecipeGroup.getParentId();
            title = libRecipeGroup.getTitle();
            url = libRecipeGroup.getUrl();
            picture = libRecipeGroup.getPicture();

            // With no picture, fileItemList stays as the base class left it. Otherwise its one new
            // entry has index 0 and carries gid as its id.
            if(!TextUtils.isEmpty(picture)) {
                FileItem fileItem = new FileItem(itemType, 0, key);
                fileItem.id = gid;
                fileItem.setData(picture);
                if(fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                fileItemList.add(fileItem);
            }
        }
    }

}
