/*
 * Binds one task row for a video or other media: optional title, age-range and mark labels, a
 * cover mask and logo chosen by media type, an asynchronously loaded thumbnail and an optional
 * divider. The thumbnail is reset to the placeholder colour before each load. The item's icon file
 * is given the thumbnail view's layout-param width and height as its display size before it is
 * passed to the loader.
 */
package com.dw.btime.parent.adapter.holder;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.NewParentTaskVideoItem;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.core.imageloader.request.target.ITarget;

public class NewParentTaskVideoHolder extends BaseRecyclerHolder {
    private ImageView thumbView;
    private ImageView coverView;
    private ImageView logoView;
    private MonitorTextView titleText;
    private MonitorTextView ageText;
    private MonitorTextView markText;
    private View dividerView;

    public NewParentTaskVideoHolder(View itemView) {
        super(itemView);
        thumbView = itemView.findViewById(R.id.iv_thumb);
        coverView = itemView.findViewById(R.id.iv_cover);
        logoView = itemView.findViewById(R.id.iv_video_logo);
        titleText = itemView.findViewById(R.id.tv_title);
        ageText = itemView.findViewById(R.id.tv_age);
        markText = itemView.findViewById(R.id.tv_mark);
        dividerView = itemView.findViewById(R.id.view_divider);
    }

    public void setInfo(NewParentTaskVideoItem item) {
        if (item == null) {
            return;
        }

        // Each label is hidden when its text is null or empty; the hidden view keeps whatever text
        // it had before.
        if (TextUtils.isEmpty(item.shortTitle)) {
            DWViewUtils.setViewGone(titleText);
        } else {
            DWViewUtils.setViewVisible(titleText);
            titleText.setText(item.shortTitle);
        }

        if (TextUtils.isEmpty(item.scopeAge)) {
            DWViewUtils.setViewGone(ageText);
        } else {
            DWViewUtils.setViewVisible(ageText);
            ageText.setText(item.scopeAge);
        }

        if (TextUtils.isEmpty(item.taskMark)) {
            DWViewUtils.setViewGone(markText);
        } else {
            DWViewUtils.setViewVisible(markText);
            markText.setText(item.taskMark);
        }

        // mediaType 1 shows the video logo with the video mask; every other value hides the logo
        // and uses the news mask.
        if (item.mediaType == 1) {
            IdeaViewUtils.setViewVisible(logoView);
            coverView.setImageResource(R.drawable.ic_parenting_task_video_mask);
        } else {
            IdeaViewUtils.setViewGone(logoView);
            coverView.setImageResource(R.drawable.ic_new_news_mask);
        }

        // The placeholder is set before loading, so a reused holder does not show the previous
        // item's thumbnail while the new one loads.
        Drawable defaultDrawable = new ColorDrawable(getResources().getColor(R.color.thumb_color));
        thumbView.setImageDrawable(defaultDrawable);
        if (item.iconFileItem != null) {
            // Writes the layout-param size into the item's own file item, overwriting any display
            // size set before. The cast requires thumbView's layout params to be RelativeLayout
            // params.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbView.getLayoutParams();
            item.iconFileItem.displayWidth = params.width;
            item.iconFileItem.displayHeight = params.height;
        }
        // The loader is called even when iconFileItem is null.
        ImageLoaderUtil.loadImage(getContext(), item.iconFileItem, thumbTarget);

        if (item.showLine) {
            IdeaViewUtils.setViewVisible(dividerView);
        } else {
            IdeaViewUtils.setViewGone(dividerView);
        }
    }

    /**
     * Placeholders are ignored. An error replaces whatever is shown with a new placeholder-colour
     * drawable, matching the one set before loading.
     */
    private ITarget<Drawable> thumbTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int type) {
            applyDrawable(result, type);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int type) {

        }

        @Override
        public void loadError(Drawable errorDrawable, int type) {
            applyDrawable(null, 0);
        }

        public void applyDrawable(Drawable result, final int type) {
            if (thumbView == null) {
                return;
            }
            if (result != null) {
                thumbView.setImageDrawable(result);
            } else {
                Drawable drawable = new ColorDrawable(getResources().getColor(R.color.thumb_color));
                thumbView.setImageDrawable(drawable);
            }
        }
    };
}
