/*
 * Binds a search module card. setInfo shows the title, description and button text only when each
 * is non-empty and hides the view otherwise, then loads the thumbnail at 100dp square through
 * thumbTarget. thumbTarget puts the loaded drawable on the thumbnail view and falls back to the
 * thumb_color resource for the placeholder, an error or a null result. That same color is used
 * when the item has no thumbnail file.
 */
package com.dw.btime.search.adapter.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.idea.item.PTSearchModuleItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ScreenUtils;

public class PTSearchModuleHolder extends BaseRecyclerHolder {
    private TextView titleView;
    private TextView desView;
    private TextView detailView;
    private ImageView thumbView;

    public PTSearchModuleHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_title);
        desView = itemView.findViewById(R.id.tv_des);
        detailView = itemView.findViewById(R.id.btn_detail);
        thumbView = itemView.findViewById(R.id.iv_thumb);
    }

    public void setInfo(PTSearchModuleItem item) {
        // A null item returns early, so a recycled card keeps its previous content.
        if (item == null) return;
        if (TextUtils.isEmpty(item.title)) {
            IdeaViewUtils.setViewGone(titleView);
        } else {
            IdeaViewUtils.setViewVisible(titleView);
            titleView.setText(item.title);
        }
        if (TextUtils.isEmpty(item.des)) {
            IdeaViewUtils.setViewGone(desView);
        } else {
            IdeaViewUtils.setViewVisible(desView);
            desView.setText(item.des);
        }
        if (TextUtils.isEmpty(item.btnTitle)) {
            IdeaViewUtils.setViewGone(detailView);
        } else {
            IdeaViewUtils.setViewVisible(detailView);
            detailView.setText(item.btnTitle);
        }

        // The display size is set on the file item before loading, so the loader requests the
        // 100dp size.
        if (item.thumbFile != null) {
            item.thumbFile.displayWidth = ScreenUtils.dp2px(getContext(), 100);
            item.thumbFile.displayHeight = ScreenUtils.dp2px(getContext(), 100);
            ImageLoaderUtil.loadImage(getContext(), item.thumbFile, getThumbTarget());
        } else {
            // No thumbnail file means no load is started, and the plain color fills the view at
            // once.
            thumbView.setImageResource(R.color.thumb_color);
        }
    }


    /**
     * One target per holder, reused across binds; every callback writes only to thumbView.
     */
    private ITarget<Drawable> thumbTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int loadId) {
            applyResult(result, loadId);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int loadId) {
            thumbView.setImageResource(R.color.thumb_color);
        }

        @Override
        public void loadError(Drawable error, int loadId) {
            thumbView.setImageResource(R.color.thumb_color);
        }

        public void applyResult(Drawable result, int loadId) {
            if (thumbView == null) return;
            if (result != null) {
                thumbView.setImageDrawable(result);
            } else {
                thumbView.setImageResource(R.color.thumb_color);
            }
        }
    };

    private ITarget<Drawable> getThumbTarget() {
        return thumbTarget;
    }
}
