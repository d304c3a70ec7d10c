/*
 * Binds a course card: cover image, course name, speaker, description, learner count and an
 * optional free-listen button. setInfo keeps the bound item in a field that the button's click
 * handler reads later. A click therefore forwards that item's extraQbbUrl and tracking info to the
 * listener set by setListenListener. The image loader reports through the target from getIvAvatar,
 * and every callback lands in setAvatar.
 */
package com.dw.btime.course.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.adapter.holder.BaseRecyclerImgHolder;
import com.dw.btime.course.interfaces.OnFreeListenListener;
import com.dw.btime.course.item.ParentingCourseItem;
import com.dw.btime.parent.R;
import com.dw.core.imageloader.request.target.ITarget;

public class CourseQualityHolder extends BaseRecyclerImgHolder {
    private TextView courseNameTv;
    private TextView speakerTv;
    private TextView ageGroupTv;
    private TextView learnNumTv;
    private TextView freeListenTv;
    private OnFreeListenListener listener;
    /**
     * Item from the latest setInfo call, read at click time; when it is null, clicks do nothing.
     */
    private ParentingCourseItem item;

    public CourseQualityHolder(View itemView, final Context context) {
        super(itemView);
        img = itemView.findViewById(R.id.iv_head);
        courseNameTv = itemView.findViewById(R.id.tv_course_name);
        speakerTv = itemView.findViewById(R.id.tv_speaker);
        ageGroupTv = itemView.findViewById(R.id.tv_age_group);
        learnNumTv = itemView.findViewById(R.id.tv_learn_num);
        freeListenTv = itemView.findViewById(R.id.free_listen_tv);
        // The handler is attached once here and reads both fields when tapped. Rebinding with
        // setInfo or replacing the listener therefore changes what a later click sends, without
        // registering the handler again.
        freeListenTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && item != null) {
                    listener.onfreeListen(item.extraQbbUrl, item.logTrackInfoV2);
                }
            }
        });
    }

    public void setListenListener(OnFreeListenListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAvatar(Drawable avatar) {
        if (img == null) {
            return;
        }
        if (avatar == null) {
            img.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        } else {
            img.setImageDrawable(avatar);
        }
    }

    public void setInfo(ParentingCourseItem item) {
        // Stored before the null check, so binding null also clears what the free-listen button
        // will send.
        this.item = item;
        if (item != null) {
            logTrackInfo = item.logTrackInfoV2;
            if (courseNameTv != null) {
                if (!TextUtils.isEmpty(this.item.courseName)) {
                    courseNameTv.setText(this.item.courseName);
                } else {
                    courseNameTv.setText("");
                }
            }
            // The free-listen button is shown only when extraDes has text, and that text becomes
            // its label.
            if (!TextUtils.isEmpty(item.extraDes)) {
                freeListenTv.setText(item.extraDes);
                freeListenTv.setVisibility(View.VISIBLE);
            } else {
                freeListenTv.setText("");
                freeListenTv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(this.item.speakerName)) {
                speakerTv.setText(this.item.speakerName);
            } else {
                speakerTv.setText("");
            }
            if (ageGroupTv != null) {
                // The age-group view displays cardDes.
                if (!TextUtils.isEmpty(this.item.cardDes)) {
                    ageGroupTv.setText(this.item.cardDes);
                } else {
                    ageGroupTv.setText("");
                }
            }
            if (learnNumTv != null) {
                if (!TextUtils.isEmpty(this.item.learnNum)) {
                    learnNumTv.setText(this.item.learnNum);
                } else {
                    learnNumTv.setText("");
                }
            }
        }
    }

    /**
     * Loader callback object; results pass straight to setAvatar.
     */
    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {

        @Override
        public void loadResult(Drawable drawable, int requestCode) {
            showAvatar(drawable, requestCode);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int requestCode) {
            setAvatar(null);
        }

        @Override
        public void loadError(Drawable errorDrawable, int requestCode) {
            setAvatar(null);
        }

        public void showAvatar(Drawable resource, int code) {
            setAvatar(resource);
        }
    };

    public ITarget<Drawable> getIvAvatar() {
        return avatarTarget;
    }
}
