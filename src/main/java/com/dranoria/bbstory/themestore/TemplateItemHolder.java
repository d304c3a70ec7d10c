/*
 * Binds one theme to a square grid cell and takes image-loader callbacks for its pictures. The
 * constructor sets every view size once from the given cell width, so later binds only swap
 * content. The adapter calls setInfo first, which stores the item's file list and sizes each
 * entry, and then starts loading images with this holder as the target. Each finished load returns
 * through loadResult, which finds the entry by request tag and sends index 0 to the thumbnail and
 * index 1 to the corner mark.
 */
package com.dranoria.bbstory.themestore;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dranoria.bbstory.R;

import java.util.List;

public class TemplateItemHolder extends BaseRecyclerHolder implements ITarget<Drawable> {
    /**
     * Inner image size: the cell width less 8dp. It is also the display size given to the
     * thumbnail file.
     */
    private final int itemWidth;
    /**
     * Set from the bound item on each setInfo, and reset to null when the item is null.
     */
    public String logTrackInfo;
    private ImageView checkIcon;
    private ImageView thumbImage;
    private TextView nameText;
    private ImageView markIcon;
    /**
     * File list of the item last bound. loadResult searches it by request tag, so it must be set
     * before any load completes, and results are dropped while it is null.
     */
    private List<FileItem> fileItems;

    public TemplateItemHolder(View itemView, int thumbWidth) {
        super(itemView);
        checkIcon = itemView.findViewById(R.id.img_bbstory_store_theme_item_checked);
        thumbImage = itemView.findViewById(R.id.img_bbstory_store_theme_item_thumb);
        nameText = itemView.findViewById(R.id.tv_bbstory_store_theme_item_name);
        markIcon = itemView.findViewById(R.id.img_bbstory_store_theme_item_mark);

        // The outer picture frame and the check overlay are both exactly thumbWidth square.
        View picLayout = itemView.findViewById(R.id.layout_bbstory_store_theme_item_pic);
        ViewGroup.LayoutParams layoutParams = picLayout.getLayoutParams();
        layoutParams.width = thumbWidth;
        layoutParams.height = thumbWidth;
        picLayout.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParams1 = checkIcon.getLayoutParams();
        layoutParams1.width = thumbWidth;
        layoutParams1.height = thumbWidth;
        checkIcon.setLayoutParams(layoutParams1);

        // Example: thumbWidth 300px at density 2 gives 300 - 16 = 284px for the thumbnail and the
        // name width, and 254px as the mark's maximum size.
        itemWidth = thumbWidth - BTScreenUtils.dp2px(itemView.getContext(),8.0f);

        ViewGroup.LayoutParams layoutParams2 = thumbImage.getLayoutParams();
        layoutParams2.width = itemWidth;
        layoutParams2.height = itemWidth;
        thumbImage.setLayoutParams(layoutParams2);

        ViewGroup.LayoutParams layoutParams3 = nameText.getLayoutParams();
        layoutParams3.width = itemWidth;
        nameText.setLayoutParams(layoutParams3);

        // The cap is in raw pixels, not dp, so the gap to the thumbnail does not scale with
        // density.
        markIcon.setMaxWidth(itemWidth - 30);
        markIcon.setMaxHeight(itemWidth - 30);
    }

    public void setInfo(final ThemeItem item) {
        if (item != null) {
            logTrackInfo = item.logTrackInfoV2;
            nameText.setText(item.mName);

            if (item.isSelected){
                DWViewUtils.setViewVisible(checkIcon);
            }else{
                DWViewUtils.setViewInVisible(checkIcon);
            }

            List<FileItem> allFileList = item.getAllFileList();
            boolean hasMarkImg = false;
            if (allFileList != null) {
                for (FileItem fileItem : allFileList) {
                    if (fileItem != null){
                        // Index 0 is the thumbnail, shown as an itemWidth square. Index 1 is the
                        // corner mark, given a 14dp height and a 2.57f ratio, and only its
                        // presence makes the mark visible.
                        if (fileItem.index == 0){
                            fileItem.displayWidth = itemWidth;
                            fileItem.displayHeight = itemWidth;
                        }else if (fileItem.index == 1){
                            FileDataUtils.adjustFileItemWidthWithFixHeight(fileItem, BTScreenUtils.dp2px(itemView.getContext(), 14.0f), 2.57f);
                            hasMarkImg = true;
                        }
                    }
                }
            }
            if (hasMarkImg){
                DWViewUtils.setViewVisible(markIcon);
            }else{
                DWViewUtils.setViewGone(markIcon);
            }
            // Clears images from a previous bind so a recycled cell doesn't show the old theme
            // while the new loads run.
            thumbImage.setImageBitmap(null);
            markIcon.setImageBitmap(null);
            fileItems = allFileList;
        }else{
            fileItems = null;
            logTrackInfo = null;
            DWViewUtils.setViewInVisible(checkIcon);
            DWViewUtils.setViewGone(markIcon);
            thumbImage.setImageBitmap(null);
            markIcon.setImageBitmap(null);
            nameText.setText("");
        }
    }

    @Override
    public void loadPlaceholder(Drawable bitmap, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable bitmap, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Drawable bitmap, int requestTag) {
        if (fileItems != null) {
            for (FileItem fileItem : fileItems) {
                // Only the first matching entry with index 0 or 1 is used. A tag match on any
                // other index keeps the search going.
                if (fileItem.requestTag == requestTag) {
                    if (fileItem.index == 0) {
                        if (bitmap != null) {
                            thumbImage.setImageDrawable(bitmap);
                        } else {
                            thumbImage.setImageResource(R.color.thumb_color);
                        }
                        return;
                    } else if (fileItem.index == 1) {
                        if (bitmap != null) {
                            markIcon.setImageDrawable(bitmap);
                        } else {
                            markIcon.setImageBitmap(null);
                        }
                        return;
                    }
                }
            }
        }
    }
}
