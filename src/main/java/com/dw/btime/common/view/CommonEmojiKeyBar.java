/*
 * Customizes the base emoji/soft-keyboard bar with a comment layout that adds a photo button, a
 * character-count text and a watermark text. initCommentBarView binds these views from the
 * inflated layout, and initCommentBarListener then forwards taps on the photo and watermark views
 * to an optional OnCommentBarClickCallback. The public setters toggle visibility, text and
 * drawable, and they do nothing while their view is unbound. setEmojiKeyIv picks the toggle icon
 * from the inherited mIsEmojiShow flag.
 */
package com.dw.btime.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.view.BaseEmojiSoftKeyBar;
import com.dw.btime.parent.R;
import com.dw.core.utils.ViewUtils;

public class CommonEmojiKeyBar extends BaseEmojiSoftKeyBar {

    private OnCommentBarClickCallback callback;
    private ImageView addPhotoIv;
    private MonitorTextView countTv;
    private MonitorTextView watermarkTv;

    public void setCallback(OnCommentBarClickCallback callback) {
        this.callback = callback;
    }

    public CommonEmojiKeyBar(Context context) {
        super(context);
    }

    public CommonEmojiKeyBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonEmojiKeyBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fills the inherited mCommentBar and mEmojiKeyIv fields as well as the three extra views; the
     * layout is inflated with a null root, so it is not attached to any parent here.
     */
    @Override
    public void initCommentBarView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mCommentBar = inflater.inflate(R.layout.common_add_comment_bar, null);
        mEmojiKeyIv = mCommentBar.findViewById(R.id.key_board);
        addPhotoIv = mCommentBar.findViewById(R.id.add_photo);
        countTv = mCommentBar.findViewById(R.id.tv_count);
        watermarkTv = mCommentBar.findViewById(R.id.tv_watermark);
    }

    public void setAddPhotoIvVisible(boolean visible) {
        if (addPhotoIv != null) {
            if (visible) {
                ViewUtils.setViewVisible(addPhotoIv);
            } else {
                ViewUtils.setViewGone(addPhotoIv);
            }
        }
    }

    /**
     * Reports false when the view is unbound; INVISIBLE counts as not shown, just like GONE.
     */
    public boolean isWatermarkIvShown() {
        return watermarkTv != null && watermarkTv.getVisibility() == View.VISIBLE;
    }

    public void setWatermarkIvVisible(boolean visible) {
        if (watermarkTv != null) {
            if (visible) {
                ViewUtils.setViewVisible(watermarkTv);
            } else {
                ViewUtils.setViewGone(watermarkTv);
            }
        }
    }

    public void setWatermarkIvDrawable(Drawable drawable) {
        if (watermarkTv != null) {
            watermarkTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null , null, null);
        }
    }

    public void setTvCountVisible(boolean visible) {
        if (countTv != null) {
            if (visible) {
                ViewUtils.setViewVisible(countTv);
            } else {
                ViewUtils.setViewGone(countTv);
            }
        }
    }

    public void setTvCountText(String text) {
        if (countTv != null) {
            countTv.setText(text);
        }
    }

    /**
     * Calls setOnClickListener on addPhotoIv and watermarkTv directly, so initCommentBarView must
     * have run first or this throws NullPointerException. A null callback makes both taps no-ops.
     */
    @Override
    public void initCommentBarListener() {
        addPhotoIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onClickAddPhoto();
                }
            }
        });

        watermarkTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onUpdateWatermark();
                }
            }
        });
    }

    /**
     * Shows the keyboard image while mIsEmojiShow is true and the emoji image otherwise; the cast
     * assumes mEmojiKeyIv, bound from R.id.key_board, is an ImageView.
     */
    @Override
    public void setEmojiKeyIv() {
        if (mEmojiKeyIv != null) {
            if (mIsEmojiShow) {
                ((ImageView)mEmojiKeyIv).setImageResource(R.drawable.ic_community_key_board);
            } else {
                ((ImageView)mEmojiKeyIv).setImageResource(R.drawable.ic_community_emoji);
            }
        }
    }

    /**
     * Only acts while the soft keyboard is reported hidden: it sets mIsEmojiShow before invoking
     * the emoji key's click listener, so that listener runs with the emoji state already marked as
     * shown.
     */
    public void onTouchShowSoft() {
        if (mEmojiKeyIv != null && !mIsKeyBoardShow) {
            mIsEmojiShow = true;
            mEmojiKeyIv.callOnClick();
        }
    }

    public interface OnCommentBarClickCallback {
        void onClickAddPhoto();
        void onUpdateWatermark();
    }
}
