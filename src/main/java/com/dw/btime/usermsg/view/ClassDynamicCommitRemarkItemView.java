/*
 * Displays one homework submission or remark entry: the poster's avatar, a title with a submit or
 * remark suffix, a relative time, and either a thumbnail with a media badge or a text description.
 * setInfo fills the views from a ClassDynamicHomeworkSubmitItem. The thumbnail image arrives later
 * through the ITarget returned by getThumb, which falls back to a default audio background when
 * setInfo marked the entry as audio without files.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

public class ClassDynamicCommitRemarkItemView extends DynamicListBaseItemView {

    private ImageView photoIv;
    private ImageView playIv;
    private MonitorTextView desTv;
    /**
     * Written by setInfo and read later by thumbTarget, so it must be reset at the start of every
     * setInfo call.
     */
    private boolean useDefaultThumb;
    public ClassDynamicCommitRemarkItemView(Context context) {
        super(context);
    }

    public ClassDynamicCommitRemarkItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Views are looked up here, so setInfo must not run before inflation finishes.
        super.onFinishInflate();
        mAvatarIv = (ImageView) findViewById(R.id.iv_head_avatar);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mTitleTv = (MonitorTextView) findViewById(R.id.tv_title);
        mDivLine = (ImageView) findViewById(R.id.div);
        photoIv = (ImageView) findViewById(R.id.photo);
        playIv = (ImageView) findViewById(R.id.btn_play);
        desTv = (MonitorTextView) findViewById(R.id.des_tv);
        mAvatarIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAvatarClickListener != null) {
                    // Reports the owner id, teacher flag and sid held in this view's fields at
                    // click time, not at the time the listener was set.
                    mOnAvatarClickListener.onAvatarClick(mOwnerId, mIsTeacher, mSid);
                }
            }
        });
    }

    public void setInfo(ClassDynamicHomeworkSubmitItem submitItem, boolean isRemark) {
        // Reset first so that a reused view never keeps the audio fallback from an earlier entry.
        useDefaultThumb = false;
        if(submitItem != null) {
            mCid = submitItem.cid;
            mOwnerId = submitItem.ownId;
            if (submitItem.needDiv) {
                mDivLine.setVisibility(VISIBLE);
            } else {
                mDivLine.setVisibility(GONE);
            }

            String tmpTitle = submitItem.title;

            // With an empty title, mTitleTv is cleared so a reused view shows no stale text.
            if (!TextUtils.isEmpty(tmpTitle)) {
                if (isRemark) {
                    mTitleTv.setText(tmpTitle + getResources().getString(R.string.str_class_dynamic_homework_remark));
                } else {
                    mTitleTv.setText(tmpTitle + getResources().getString(R.string.str_class_dynamic_homework_submit));
                }
            } else {
                mTitleTv.setText("");
            }

            // The relative span of createtime is inserted into a formatted string resource.
            CharSequence timeSpan = ConfigCommonUtils.getTimeSpan(getContext(), submitItem.createtime);
            String sb = getContext().getString(R.string.str_add_relationship_visit_time, timeSpan);
            mTimeTv.setText(sb);
            mTimeTv.setVisibility(View.VISIBLE);
            // With attached files, a thumbnail is shown and the text is hidden. The badge follows
            // homeworkType: 1 shows the video flag, 2 the audio flag, 0 none, and any other value
            // leaves the badge as it was.
            if (submitItem.fileItemList != null && !submitItem.fileItemList.isEmpty()) {
                desTv.setVisibility(GONE);
                photoIv.setVisibility(VISIBLE);
                if (submitItem.homeworkType == 1) {
                    playIv.setVisibility(VISIBLE);
                    playIv.setImageResource(R.drawable.ic_dynamic_video_flag_small);
                } else if (submitItem.homeworkType == 0) {
                    playIv.setVisibility(GONE);
                } else if (submitItem.homeworkType == 2) {
                    playIv.setVisibility(VISIBLE);
                    playIv.setImageResource(R.drawable.ic_dynamic_audio_flag);
                }
            } else {
                playIv.setVisibility(GONE);
                // Audio without files still shows the default audio background as its image, and
                // it sets useDefaultThumb so that a null load result keeps that image.
                if (submitItem.homeworkType == 2) {
                    useDefaultThumb = true;
                    photoIv.setImageResource(R.drawable.bg_dynamic_audio_default);
                    photoIv.setVisibility(VISIBLE);
                    desTv.setVisibility(GONE);
                } else {
                    photoIv.setVisibility(GONE);
                    if (!TextUtils.isEmpty(submitItem.des)) {
                        desTv.setBTText(submitItem.des);
                        desTv.setVisibility(VISIBLE);
                    } else {
                        desTv.setBTText("");
                        desTv.setVisibility(GONE);
                    }
                }
            }
        }
    }

    public void setThumb(Drawable drawable) {
        if (photoIv != null) {
            photoIv.setImageDrawable(drawable);
        }
    }

    private SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(final Drawable result, final int uniqueId) {
            setThumbResult(result, uniqueId);
        }

        public void setThumbResult(Drawable drawable, int uniqueId) {
            // A null load result restores the default audio background only for audio entries
            // without files; otherwise the result, even null, replaces the thumbnail.
            if (drawable == null && useDefaultThumb) {
                setThumb(getResources().getDrawable(R.drawable.bg_dynamic_audio_default));
            } else {
                setThumb(drawable);
            }
        }
    };

    public ITarget<Drawable> getThumb() {
        // Returns the same target object each time, so a loader given it writes into this view's
        // photo.
        return thumbTarget;
    }

}
