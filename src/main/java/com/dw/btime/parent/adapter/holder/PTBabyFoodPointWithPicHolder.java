/*
 * Binds a card with a title, a description and a thumbnail, dividing their lines between the two
 * texts. A title that wraps gets two lines and leaves one for the description; otherwise the title
 * gets one line and the description two. The split is worked out once per item, cached in
 * titleSingleLine together with hasInit, and reapplied on every bind. The thumbnail is loaded
 * through ImageLoaderUtil into thumbTarget.
 */
package com.dw.btime.parent.adapter.holder;

import android.graphics.drawable.Drawable;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.PTBabyFoodPointWithPicItem;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ScreenUtils;

public class PTBabyFoodPointWithPicHolder extends BaseRecyclerHolder {
    private FrameLayout rootLayout;
    private TextView titleView;
    private MonitorTextView descView;
    private ImageView thumbView;

    public PTBabyFoodPointWithPicHolder(@NonNull View itemView) {
        super(itemView);
        rootLayout = itemView.findViewById(R.id.fl_root);
        titleView = itemView.findViewById(R.id.tv_title);
        descView = itemView.findViewById(R.id.tv_des);
        thumbView = itemView.findViewById(R.id.iv_thumb);
    }

    public void setInfo(PTBabyFoodPointWithPicItem item) {
        if (item == null) {
            return;
        }
        if (!item.hasInit) {
            if (TextUtils.isEmpty(item.title)) {
                // 无title，标题显示在1行
                item.titleSingleLine = true;
            } else {
                // The title is measured at the screen width minus 160 dp; a layout of more than
                // one line at that width counts as a wrapping title.
                int availableW = ScreenUtils.getScreenWidth(getContext());
                availableW -= ScreenUtils.dp2px(getContext(), 160);
                DynamicLayout layout = new DynamicLayout(item.title, titleView.getPaint(),
                        availableW, Layout.Alignment.ALIGN_NORMAL, titleView.getLineSpacingMultiplier(), 0, false);
                boolean ellipse = layout.getLineCount() > 1;
                if (ellipse) {
                    // 标题太长，显示在2行，des显示在1行
                    item.titleSingleLine = false;
                } else {
                    // 标题显示在1行
                    item.titleSingleLine = true;
                }
            }
            item.hasInit = true;
        }
        // Both branches set single-line mode and max lines on both views, so a recycled card never
        // keeps the line limits of the item it showed before.
        if (item.titleSingleLine) {
            // 标题显示在1行，des显示在2行
            titleView.setSingleLine(true);
            titleView.setMaxLines(1);
            descView.setSingleLine(false);
            descView.setMaxLines(2);
        } else {
            // 标题显示在2行，des显示在1行
            titleView.setSingleLine(false);
            titleView.setMaxLines(2);
            descView.setSingleLine(true);
            descView.setMaxLines(1);
        }
        // Empty texts are cleared rather than left alone, so recycled cards do not show stale
        // text; non-empty texts are made visible before being set.
        if (TextUtils.isEmpty(item.title)) {
            titleView.setText("");
        } else {
            IdeaViewUtils.setViewVisible(titleView);
            titleView.setText(item.title);
        }
        if (TextUtils.isEmpty(item.des)) {
            descView.setText("");
        } else {
            IdeaViewUtils.setViewVisible(descView);
            descView.setText(item.des);
        }
        // Only the item flagged first gets a 16 dp top padding; others get zero, and the left and
        // right padding are kept as they are.
        if (item.first) {
            rootLayout.setPadding(rootLayout.getPaddingLeft(), ScreenUtils.dp2px(getContext(), 16),
                    rootLayout.getPaddingRight(), 0);
        } else {
            rootLayout.setPadding(rootLayout.getPaddingLeft(), 0, rootLayout.getPaddingRight(), 0);
        }

        // The 112 by 76 dp thumbnail size is converted to pixels and stored on the file item
        // before loading; with no file item the thumbnail shows the flat thumb color.
        if (item.thumbFileItem != null) {
            item.thumbFileItem.displayWidth = ScreenUtils.dp2px(getContext(), 112);
            item.thumbFileItem.displayHeight = ScreenUtils.dp2px(getContext(), 76);
            ImageLoaderUtil.loadImage(getContext(), item.thumbFileItem, thumbTarget);
        } else {
            thumbView.setImageResource(R.color.thumb_color);
        }
    }

    /**
     * Placeholder, error and null results all fall back to the thumb color; only a non-null loaded
     * drawable replaces it.
     */
    private ITarget<Drawable> thumbTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable dr, int overWriteTag) {
            setThumbDrawable(dr, overWriteTag);
        }

        @Override
        public void loadPlaceholder(Drawable pholderDr, int overWriteTag) {
            thumbView.setImageResource(R.color.thumb_color);
        }

        @Override
        public void loadError(Drawable errorPholderDr, int overWriteTag) {
            thumbView.setImageResource(R.color.thumb_color);
        }

        private void setThumbDrawable(Drawable dr, int overWriteTag) {
            if (thumbView == null) {
                return;
            }
            if (dr != null) {
                thumbView.setImageDrawable(dr);
            } else {
                thumbView.setImageResource(R.color.thumb_color);
            }
        }
    };
}
