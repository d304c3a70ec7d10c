/*
 * List item that copies a bottom-of-list DTO's title and turns its avatar URLs into file items
 * that are not flagged as avatars, ready for image loading.
 */
package com.dw.btime.pregnant.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.pregnant.ChildPackageListBottomItem;

import java.util.ArrayList;
import java.util.List;

public class BirthPackageBottomItem extends BaseItem {
    public String title;
    /**
     * The dto must be non-null, because it is dereferenced at once.
     */
    public BirthPackageBottomItem(int viewType, ChildPackageListBottomItem dto) {
        super(viewType);
        title = dto.getTitle() == null ? "" : dto.getTitle();
        // The list is always created, even when it ends up empty, so views never see null here.
        fileItemList = new ArrayList<>();
        List<String> avatars = dto.getAvatars();
        if (avatars != null && avatars.size() > 0) {
            for (int i = 0; i < avatars.size(); i++) {
                String url = avatars.get(i);
                // Blank URLs are skipped, so three URLs with one empty give two file items, each
                // with index 0 and this item's key.
                if (!TextUtils.isEmpty(url)) {
                    FileItem fileItem = new FileItem(viewType, 0, key);
                    fileItem.isAvatar = false;
                    fileItem.setData(url);
                    fileItemList.add(fileItem);
                }
            }
        }
    }
}
