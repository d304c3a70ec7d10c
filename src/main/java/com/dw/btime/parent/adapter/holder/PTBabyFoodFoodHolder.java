/*
 * Binds one baby-food list row: title, thumbnail, a video marker and a row of tags. setInfo sets
 * each part from a PTBabyFoodFoodItem and starts an image load into thumbTarget. That target's
 * placeholder, error and null results all show the thumb_color resource. Tags are rebuilt from the
 * item's list on every bind, each made by createTagView.
 */
package com.dw.btime.parent.adapter.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.view.FlowLayout;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.PTBabyFoodFoodItem;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ScreenUtils;

public class PTBabyFoodFoodHolder extends BaseRecyclerHolder {
    private TextView titleTv;
    private ImageView thumbIv;
    private ImageView videoIv;
    private FrameLayout rootLayout;
    private FlowLayout tagFlow;
    public PTBabyFoodFoodHolder(View view) {
        super(view);
        rootLayout = view.findViewById(R.id.fl_root);
        titleTv = view.findViewById(R.id.tv_title);
        thumbIv = view.findViewById(R.id.iv_thumb);
        videoIv = view.findViewById(R.id.iv_video);
        tagFlow = view.findViewById(R.id.flow_tag);
    }

    /**
     * Created once per holder; every callback other than a non-null result shows the thumb_color
     * resource.
     */
    private ITarget<Drawable> thumbTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int requestId) {
            applyResult(result, requestId);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int requestId) {
            thumbIv.setImageResource(R.color.thumb_color);
        }

        @Override
        public void loadError(Drawable errorHolder, int requestId) {
            thumbIv.setImageResource(R.color.thumb_color);
        }

        private void applyResult(Drawable drawable, int requestId) {
            if (null == thumbIv) {
                return;
            }
            if (null != drawable) {
                thumbIv.setImageDrawable(drawable);
            } else {
                thumbIv.setImageResource(R.color.thumb_color);
            }
        }
    };

    public void setInfo(PTBabyFoodFoodItem item) {
        if (item != null) {
            // An empty title is cleared without changing the view's visibility; a non-empty title
            // also makes the view visible.
            if (TextUtils.isEmpty(item.title)) {
                titleTv.setText("");
            } else {
                IdeaViewUtils.setViewVisible(titleTv);
                titleTv.setText(item.title);
            }
            // Only a row marked first gets 16dp top padding, while other rows get 0. Bottom
            // padding is always 0, and left and right are kept.
            if (item.first) {
                rootLayout.setPadding(rootLayout.getPaddingLeft(), ScreenUtils.dp2px(getContext(), 16), rootLayout.getPaddingRight(), 0);
            } else {
                rootLayout.setPadding(rootLayout.getPaddingLeft(),0, rootLayout.getPaddingRight(), 0);
            }
            if (item.thumbFileItem == null) {
                thumbIv.setImageResource(R.color.thumb_color);
            } else {
                // The thumbnail is requested at 112 by 76 dp, converted to pixels.
                item.thumbFileItem.displayWidth = ScreenUtils.dp2px(getContext(), 112);
                item.thumbFileItem.displayHeight = ScreenUtils.dp2px(getContext(), 76);
                ImageLoaderUtil.loadImage(getContext(), item.thumbFileItem, thumbTarget);
            }
            if (item.isVideo) {
                IdeaViewUtils.setViewVisible(videoIv);
            } else {
                IdeaViewUtils.setViewGone(videoIv);
            }
            // A null or empty tag list hides the flow layout.
            if (item.tagList != null && !item.tagList.isEmpty()) {
                IdeaViewUtils.setViewVisible(tagFlow);
                // Passes 1 to setLineNum. Old tag views are removed first so a reused row does not
                // pile up tags from earlier binds.
                tagFlow.setLineNum(1);
                tagFlow.removeAllViews();
                for (String tag : item.tagList) {
                    View tagView = createTagView(tag);
                    // Empty tag strings produce no view and are skipped.
                    if (tagView == null) {
                        continue;
                    }
                    // The tag view is inflated without a parent, so wrap-content layout params are
                    // supplied here.
                    FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    tagFlow.addView(tagView, layoutParams);
                }

            } else {
                IdeaViewUtils.setViewGone(tagFlow);
            }

        }
    }

    /**
     * Returns a newly inflated tag view for non-empty text, or null for null or "" so the caller
     * skips it.
     */
    private View createTagView(String text) {
        if (!TextUtils.isEmpty(text)) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_baby_food_food_tag, null);
            TextView textView = view.findViewById(R.id.tv_tag);
            textView.setText(text);
            return view;
        }
        return null;
    }
}
