/*
 * Binds a search result item with a title, an optional answer line and an optional thumbnail into
 * a recycler row. setInfo drives every view from the item. The divider depends on the item's first
 * flag. The answer is prefixed with the replier name and a full-width colon. Only the first entry
 * of the item's file list is sized and handed to the image loader with imageTarget, whose
 * callbacks fill the thumbnail or fall back to a solid color.
 */
package com.dw.btime.community.adapter.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunitySearchIdeaItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ScreenUtils;

public class CommunitySearchIdeaHolder extends BaseRecyclerHolder {
    private MonitorTextView questionTv;
    private MonitorTextView answerTv;
    private View dividerView;
    private FrameLayout imageContainer;
    private ImageView thumbIv;
    private ImageView videoFlagIv;
    private String matcherStr;

    public CommunitySearchIdeaHolder(View itemView) {
        super(itemView);
        questionTv = itemView.findViewById(R.id.tv_itemSearchQuestionAnswer_question);
        answerTv = itemView.findViewById(R.id.tv_itemSearchQuestionAnswer_answer);
        dividerView = itemView.findViewById(R.id.view_itemSearchQuestionAnswer_div);
        imageContainer = itemView.findViewById(R.id.fl_img);
        thumbIv = itemView.findViewById(R.id.iv_thumb);
        videoFlagIv = itemView.findViewById(R.id.video_flag);
    }

    public void setMatcherStr(String matcherStr) {
        this.matcherStr = matcherStr;
    }

    /**
     * A null item returns before any view is touched, so the row keeps whatever the previous
     * binding left in it.
     */
    public void setInfo(CommunitySearchIdeaItem item) {
        if (item == null) {
            return;
        }
        // The divider is shown for every row except one whose item is flagged first.
        if (!item.first) {
            DWViewUtils.setViewVisible(dividerView);
        } else {
            DWViewUtils.setViewGone(dividerView);
        }
        if (!TextUtils.isEmpty(item.title)) {
            questionTv.setBTText(item.title);
        } else {
            // An empty title is written explicitly as an empty string so a recycled row does not
            // keep the previous item's question text.
            questionTv.setBTText("");
        }
        if (TextUtils.isEmpty(item.answer)) {
            answerTv.setVisibility(View.GONE);
        } else {
            answerTv.setVisibility(View.VISIBLE);

            // The answer line is built as replier, full-width colon, then answer. For example,
            // replier "R" and answer "ok" show as "R：ok"; with no replier only "ok" shows.
            StringBuilder replierBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(item.replier)) {
                replierBuilder.append(item.replier + "：");
            }

            replierBuilder.append(item.answer);
            answerTv.setBTText(replierBuilder.toString());
        }

        // The container hides when the file list is null or empty, so a recycled row loses any
        // earlier thumbnail. Otherwise only the first file is used.
        if (item.getAllFileList() == null || item.getAllFileList().isEmpty()) {
            DWViewUtils.setViewGone(imageContainer);
        } else {
            DWViewUtils.setViewVisible(imageContainer);
            FileItem fileItem = item.getAllFileList().get(0);
            if (fileItem != null) {
                // The 110 by 74 dp display size is written into the file item itself before it is
                // passed to the loader.
                fileItem.displayWidth = ScreenUtils.dp2px(getContext(), 110);
                fileItem.displayHeight = ScreenUtils.dp2px(getContext(), 74);
                // The video flag is updated only when the first file item is non-null.
                if (fileItem.isVideo) {
                    DWViewUtils.setViewVisible(videoFlagIv);
                } else {
                    DWViewUtils.setViewGone(videoFlagIv);
                }
            }
            ImageLoaderUtil.loadImage(getContext(), fileItem, imageTarget);
        }
    }

    /**
     * Thumbnail callbacks for the image loader. Placeholder, error and a null result all draw the
     * thumb_color color resource instead of an image.
     */
    private ITarget<Drawable> imageTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable drawable, int i) {
            showThumb(drawable, i);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int i) {
            thumbIv.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        }

        @Override
        public void loadError(Drawable drawable, int i) {
            thumbIv.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        }

        private void showThumb(Drawable drawable, int position) {
            // Guards the callback in case the thumbnail view was not found in the layout.
            if (thumbIv == null) {
                return;
            }
            if (drawable != null) {
                thumbIv.setImageDrawable(drawable);
            } else {
                thumbIv.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            }
        }
    };
}
