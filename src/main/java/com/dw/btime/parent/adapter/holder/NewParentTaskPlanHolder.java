/*
 * Binds one task-plan row in one of two layouts, chosen by the item's taskBrandType. Type 1 shows
 * a promotional layout with a static thumbnail and an animated WebP image, and the WebP result
 * hides the thumbnail and starts the animation. Any other type shows the normal layout with a
 * thumbnail, a status icon, a title and an optional description. Each image view is first set to
 * the thumb_color placeholder, then filled asynchronously through its own ITarget field.
 */
package com.dw.btime.parent.adapter.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.aniwebp.FrameSequenceDrawable;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.CustomImageView;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.NewParentTaskPlanItem;
import com.dw.core.imageloader.request.target.ITarget;

public class NewParentTaskPlanHolder extends BaseRecyclerHolder {
    private RelativeLayout propagandaLayout;
    private RelativeLayout normalLayout;
    private View bottomView;

    private CustomImageView webpView;
    private CustomImageView webpThumbView;
    private TextView propagandaTitle;

    private CustomImageView normalThumbView;
    private ImageView statusIcon;
    private TextView normalDesText;
    private TextView normalTitleText;

    public NewParentTaskPlanHolder(View itemView) {
        super(itemView);
        propagandaLayout = itemView.findViewById(R.id.rl_propaganda);
        normalLayout = itemView.findViewById(R.id.rl_normal);
        bottomView = itemView.findViewById(R.id.view_bottom);
        webpView = itemView.findViewById(R.id.iv_webp);
        webpThumbView = itemView.findViewById(R.id.iv_webp_thumb);
        propagandaTitle = itemView.findViewById(R.id.tv_propaganda_title);
        normalThumbView = itemView.findViewById(R.id.iv_normal_thumb);
        statusIcon = itemView.findViewById(R.id.iv_task_plan_status);
        normalDesText = itemView.findViewById(R.id.tv_normal_des);
        normalTitleText = itemView.findViewById(R.id.tv_normal_title);
    }

    public void setInfo(NewParentTaskPlanItem item) {
        if (item == null) {
            return;
        }
        // The bottom view is set shown or gone on every bind, so a reused holder never keeps the
        // previous item's state.
        if (item.showBottom) {
            DWViewUtils.setViewVisible(bottomView);
        } else {
            DWViewUtils.setViewGone(bottomView);
        }
        // Only the value 1 selects the promotional layout. Both layouts are toggled on each bind,
        // so a recycled holder that showed the other layout switches cleanly.
        if (item.taskBrandType == 1) {
            DWViewUtils.setViewGone(normalLayout);
            DWViewUtils.setViewVisible(propagandaLayout);
            if (TextUtils.isEmpty(item.title)) {
                propagandaTitle.setText("");
            } else {
                propagandaTitle.setText(item.title);
            }
            loadPropagandaThumb(item);
            loadWebpView(item);
        } else {
            DWViewUtils.setViewGone(propagandaLayout);
            DWViewUtils.setViewVisible(normalLayout);
            loadNormalThumb(item);

            // Status 2 is drawn as locked, 1 as finished, and every other value as unfinished.
            if (item.status == 2) {
                statusIcon.setImageResource(R.drawable.ic_task_plan_lock);
            } else if (item.status == 1) {
                statusIcon.setImageResource(R.drawable.ic_task_plan_finish);
            } else {
                statusIcon.setImageResource(R.drawable.ic_task_plan_unfinish);
            }

            // Empty description text is cleared and hidden, so a reused holder does not show an
            // earlier item's description.
            if (TextUtils.isEmpty(item.content)) {
                normalDesText.setText("");
                DWViewUtils.setViewGone(normalDesText);
            } else {
                normalDesText.setText(item.content);
                DWViewUtils.setViewVisible(normalDesText);
            }

            if (TextUtils.isEmpty(item.title)) {
                normalTitleText.setText("");
            } else {
                normalTitleText.setText(item.title);
            }
        }
    }

    /**
     * Shows the thumbnail at the placeholder colour before loading; webpTarget hides it again once
     * the animated image arrives.
     */
    private void loadPropagandaThumb(NewParentTaskPlanItem item) {
        if (webpThumbView == null) {
            return;
        }
        DWViewUtils.setViewVisible(webpThumbView);
        webpThumbView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        ImageLoaderUtil.loadImage(getContext(), item.iconFileItem, iconTarget);
    }

    private void loadWebpView(NewParentTaskPlanItem item) {
        if (webpView == null) {
            return;
        }
        // Resets the WebP view to the placeholder colour, so a reused holder shows that colour
        // rather than the last bound animation until the new load answers.
        webpView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        DWViewUtils.setViewVisible(webpView);
        // Marks the WebP file item as not a thumbnail before loading it; a null webpFileItem is
        // still passed to the loader.
        if (item.webpFileItem != null) {
            item.webpFileItem.isThumb = false;
        }
        ImageLoaderUtil.loadImage(getContext(), item.webpFileItem, webpTarget);
    }

    private void loadNormalThumb(NewParentTaskPlanItem item) {
        if (normalThumbView == null) {
            return;
        }
        DWViewUtils.setViewVisible(normalThumbView);
        normalThumbView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        ImageLoaderUtil.loadImage(getContext(), item.iconFileItem, thumbTarget);
    }

    /**
     * Errors and placeholders are ignored, so a failed icon load leaves the placeholder colour set
     * in loadPropagandaThumb.
     */
    private ITarget<Drawable> iconTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int type) {
            applyDrawable(result, type);
        }

        @Override
        public void loadError(Drawable errorDrawable, int type) {

        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int type) {

        }

        public void applyDrawable(Drawable result, final int type) {
            if (result == null || webpThumbView == null) {
                return;
            }
            webpThumbView.setImageDrawable(result);
        }
    };

    /**
     * A result replaces the placeholder and hides the static thumbnail. A placeholder or error
     * resets the WebP view to the placeholder colour and leaves the thumbnail shown.
     */
    private ITarget<Drawable> webpTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int type) {
            applyDrawable(result, type);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int type) {
            applyDrawable(null, type);
        }

        @Override
        public void loadError(Drawable errorDrawable, int type) {
            applyDrawable(null, type);
        }

        public void applyDrawable(Drawable result, final int type) {
            if (result != null && webpView != null) {
                webpView.setImageDrawable(result);
                DWViewUtils.setViewGone(webpThumbView);
                // The animation start is posted to the main handler and runs on a later pass of
                // its queue. It reads the drawable from the view again at that time, prepares a
                // destroyed FrameSequenceDrawable before starting it, and leaves any other
                // drawable type alone.
                LifeApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webpView.getDrawable() instanceof FrameSequenceDrawable) {
                            FrameSequenceDrawable drawable = (FrameSequenceDrawable) webpView.getDrawable();
                            if (drawable.isDestroyed()) {
                                drawable.prepare();
                            }
                            drawable.start();
                        }
                    }
                });
            } else if (webpView != null) {
                webpView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            }
        }
    };

    /**
     * Fills normalThumbView only on a result; errors and placeholders keep the colour set in
     * loadNormalThumb.
     */
    private ITarget<Drawable> thumbTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int type) {
            applyDrawable(result, type);
        }

        @Override
        public void loadError(Drawable errorDrawable, int type) {

        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int type) {

        }

        public void applyDrawable(Drawable result, final int type) {
            if (result == null || normalThumbView == null) {
                return;
            }
            normalThumbView.setImageDrawable(result);
        }
    };
}
