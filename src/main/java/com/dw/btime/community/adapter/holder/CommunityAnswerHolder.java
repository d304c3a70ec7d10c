/*
 * Adapts a CommunityAnswerItemView, which is the row's root view, to the image-holder base.
 * Indexed thumbnails, the avatar target, the question-and-answer item, and several click and
 * operation listeners are all forwarded to that view. Because isMultImgs reports true, thumbnails
 * arrive with their index through setImgWithIndex. Most forwarding methods do nothing when the
 * view is null.
 */
package com.dw.btime.community.adapter.holder;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.dw.btime.base_library.adapter.holder.BaseRecyclerImgHolder;
import com.dw.btime.community.item.CommunityIdeaQuestionItem;
import com.dw.btime.community.view.CommunityAnswerItemView;
import com.dw.core.imageloader.request.target.ITarget;

public class CommunityAnswerHolder extends BaseRecyclerImgHolder {
    private CommunityAnswerItemView answerView;

    public CommunityAnswerHolder(View itemView) {
        super(itemView);
        answerView = (CommunityAnswerItemView) itemView;
    }

    /**
     * The drawable and its index go unchanged to the view's setThumb.
     */
    @Override
    public void setImgWithIndex(Drawable bg, int index) {
        if (null != answerView) {
            answerView.setThumb(bg, index);
        }
    }

    public void setInfo(CommunityIdeaQuestionItem qaItem) {
        if (null != answerView) {
            answerView.setInfo(qaItem);
        }
    }

    public void setVideoClick(CommunityAnswerItemView.VideoClickListener listener) {
        if (null != answerView) {
            answerView.setVideoClickListener(listener);
        }
    }

    public void setOnQuestionViewClick(CommunityAnswerItemView.OnQuestionViewClick listener) {
        if (null != answerView) {
            answerView.setOnQuestionViewClick(listener);
        }
    }

    public void setOnAnswerOperationBarClick(CommunityAnswerItemView.OnAnswerOperationBarClickHelper helper) {
        if (null != answerView) {
            answerView.setOnAnswerOperationBarClick(helper);
        }
    }

    public void setOnAnswerAllClick(CommunityAnswerItemView.OnAnswerAllListener listener) {
        if (null != answerView) {
            answerView.setClickAllListener(listener);
        }
    }

    /**
     * Returns null when there is no answer view, so callers must check before loading.
     */
    public ITarget<Drawable> getAvatarTarget() {
        return null != answerView ? answerView.getAvatarTarget() : null;
    }

    /**
     * Reports true unconditionally, marking this holder as one that receives its images by index.
     */
    @Override
    public boolean isMultImgs() {
        return true;
    }

    public void setOnAnswerOperListener(CommunityAnswerItemView.OnAnswerOperListener listener) {
        answerView.setOnOperListener(listener);
    }

    public CommunityAnswerItemView getAnswerItemView() {
        return answerView;
    }

}
