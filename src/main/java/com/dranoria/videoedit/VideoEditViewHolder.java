/*
 * Row holder shared by the music list and the filter list: it sizes each square cell from the
 * screen width and draws one item into it. setInfo draws a MusicItem and setFilterInfo draws a
 * VideoFilterItem. Both show a clamped progress view while loadState is 2, check the mask when the
 * item is selected, and load the first entry of the item's file list as the thumbnail, while the
 * original entry gets a fixed icon.
 */
package com.dranoria.videoedit;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.MarqueeTextView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dranoria.videoedit.utils.BPViewUtils;
import com.dranoria.videoedit.view.CheckedImageView;
import com.dranoria.videoedit.view.FanPercentProgressView;

public class VideoEditViewHolder extends RecyclerView.ViewHolder {

    private View contentView;
    private ImageView thumbView;
    private MarqueeTextView titleView;
    private CheckedImageView maskView;

    private FanPercentProgressView progressView;

    private int itemWidth;
    private int itemHeight;

    public VideoEditViewHolder(View itemView, boolean isVertical) {
        super(itemView);
        // Cells take 20% of the screen width when vertical and 17% otherwise; on a 1080px screen
        // that is 216px or 183px, and the height matches the width.
        itemWidth = (int) (BTScreenUtils.getScreenWidth(itemView.getContext()) * (isVertical ? 0.2f : 0.17f));
        itemHeight = itemWidth;
        contentView = itemView.findViewById(R.id.item_view);
        titleView = itemView.findViewById(R.id.music_title_tv);
        titleView.setHorizontalFadingEdgeEnabled(true);
        maskView = itemView.findViewById(R.id.ck_mask);

        thumbView = itemView.findViewById(R.id.thumb_iv);

        progressView = itemView.findViewById(R.id.progressbar);

        // The computed size overrides the layout's own size for the inner content view only if it
        // has layout params.
        ViewGroup.LayoutParams temp = contentView.getLayoutParams();
        if (temp != null) {
            temp.width = itemWidth;
            temp.height = itemHeight;
            contentView.setLayoutParams(temp);
        }
    }

    // loadState 2 means the item is still loading
    public void setInfo(MusicItem info) {

        // Progress is clamped to 0..100, so 130 shows 100 and -5 shows 0.
        if (info.loadState == 2) {
            BPViewUtils.setViewVisible(progressView);
            int progress;
            if (info.progress < 0) {
                progress = 0;
            } else if (info.progress > 100) {
                progress = 100;
            } else {
                progress = info.progress;
            }
            progressView.setProgress(progress);
        } else {
            BPViewUtils.setViewGone(progressView);
        }


        if (info.isOriginal) {
            thumbView.setBackgroundResource(R.drawable.ve_video_edit_music_none_bg);
        } else {
            // Holders are recycled, so a row that once showed the original entry must have that
            // background cleared to transparent.
            thumbView.setBackgroundColor(0);
        }
        maskView.setChecked(info.selected);

        if (info.isOriginal) {
            titleView.setText(R.string.str_video_edit_music_none);
        } else if (!TextUtils.isEmpty(info.title)) {
            // While loading, the title is left as it was and not rewritten.
            if (info.loadState != 2) {
                titleView.setText(info.title);
            }
        } else {
            titleView.setText("");
        }
        // The selected row is drawn in a highlight colour. It scrolls its title as a marquee once
        // loaded, but the marquee is stopped while loading.
        if (info.selected) {
            titleView.setTextColor(0xfffebf28);
            if (info.loadState == 2) {
                titleView.setEllipsize(null);
                titleView.setSelected(false);
                titleView.setMarqueeFocused(false);
                titleView.setFocusable(false);
                titleView.setFocusableInTouchMode(false);
                titleView.clearFocus();
            } else {
                titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // The marquee is only switched on if the view is not already selected, so repeated
                // rebinds of the same row do not request focus again.
                if (!titleView.isSelected()) {
                    titleView.setSelected(true);
                    titleView.requestFocus();
                    titleView.setMarqueeFocused(true);
                    titleView.setFocusable(true);
                    titleView.setFocusableInTouchMode(true);
                }
            }
        } else {
            titleView.setEllipsize(null);
            titleView.setTextColor(0xffffffff);
            titleView.setMarqueeFocused(false);
            titleView.setFocusable(false);
            titleView.setFocusableInTouchMode(false);
            titleView.setSelected(false);
            titleView.clearFocus();
        }
        if (info.isOriginal) {
            thumbView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            thumbView.setImageResource(R.drawable.ve_ic_video_edit_music_none);
        } else {
            thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            FileItem fileItem = null;
            if (info.fileItemList != null && !info.fileItemList.isEmpty()) {
                fileItem = info.fileItemList.get(0);
                if (fileItem != null) {
                    // Passes the cell size in pixels to the image loader together with the file.
                    fileItem.displayWidth = itemWidth;
                    fileItem.displayHeight = itemHeight;
                }
            }
            ImageLoaderUtil.loadImage(fileItem, thumbView);
        }

    }

    /**
     * Filter version: titles are always end-ellipsized with no marquee, and the thumbnail's scale
     * type and background are not changed.
     */
    public void setFilterInfo(VideoFilterItem info) {
        if (info.loadState == 2) {
            BPViewUtils.setViewVisible(progressView);
            int progress;
            if (info.progress < 0) {
                progress = 0;
            } else if (info.progress > 100) {
                progress = 100;
            } else {
                progress = info.progress;
            }
            progressView.setProgress(progress);
        } else {
            BPViewUtils.setViewGone(progressView);
        }

        maskView.setChecked(info.selected);
        if (info.isOriginal) {
            titleView.setText(R.string.original_picture);
        } else if (!TextUtils.isEmpty(info.title)) {
            titleView.setText(info.title);
        } else {
            titleView.setText("");
        }

        // Marquee and focus state are reset on every bind, so a recycled row never keeps
        // scrolling.
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMarqueeFocused(false);
        titleView.setFocusable(false);
        titleView.setFocusableInTouchMode(false);
        titleView.setSelected(false);
        titleView.clearFocus();
        if (info.selected) {
            titleView.setTextColor(0xfffebf28);
        } else {
            titleView.setTextColor(0xffffffff);
        }

        if (info.isOriginal) {
            thumbView.setImageResource(R.drawable.ve_ic_filter_original_default);
        } else {
            FileItem fileItem = null;
            if (info.fileItemList != null && !info.fileItemList.isEmpty()) {
                fileItem = info.fileItemList.get(0);
                if (fileItem != null) {
                    fileItem.displayWidth = itemWidth;
                    fileItem.displayHeight = itemHeight;
                }
            }
            ImageLoaderUtil.loadImage(fileItem, thumbView);
        }
    }
}
