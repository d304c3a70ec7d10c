/*
 * Binds a row of the user's own courses: cover, name, and a listening-progress label computed from
 * played time against total duration. The caller can resize the thumbnail frame through
 * setFlThumbLayout. The image loader reports through the target from getIvAvatar into setAvatar,
 * which draws on the cover view found in the constructor.
 */
package com.dw.btime.course.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.adapter.holder.BaseRecyclerImgHolder;
import com.dw.btime.course.item.ParentingCourseItem;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.core.imageloader.request.target.ITarget;

public class MyCourseHolder extends BaseRecyclerImgHolder {
    private TextView courseNameTv;
    private TextView progressTv;
    private ImageView coverIv;
    private FrameLayout thumbLayout;

    public MyCourseHolder(View itemView) {
        super(itemView);
        coverIv = itemView.findViewById(R.id.iv_head);
        courseNameTv = itemView.findViewById(R.id.tv_course_name);
        progressTv = itemView.findViewById(R.id.tv_progress);
        thumbLayout = itemView.findViewById(R.id.fl_thumb);
    }


    /**
     * The thumbnail frame must already carry RelativeLayout params; they are edited in place with
     * the given pixel width and height.
     */
    public void setFlThumbLayout(int w, int h) {
         if(thumbLayout != null) {
             RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) thumbLayout.getLayoutParams();
             lp.width = w;
             lp.height = h;
             thumbLayout.setLayoutParams(lp);
         }
    }


    public void setInfo(ParentingCourseItem item) {
        if (item != null) {
            logTrackInfo = item.logTrackInfoV2;
            if (!TextUtils.isEmpty(item.courseName)) {
                courseNameTv.setText(item.courseName);
            } else {
                courseNameTv.setText("");
            }
            // The percentage uses integer division, so 2500 of 5000 gives 50 and 4950 of 5000
            // gives 99; a duration of zero or less keeps it at 0.
            int progress = 0;
            if (item.duration > 0) {
                progress = (item.allPlayedTime * 100) / item.duration;
            }
            // Values of 99 and above count as finished and become 100, and negative values clamp
            // to 0.
            if (progress >= 99) {
                progress = 100;
            }
            if (progress < 0) {
                progress = 0;
            }
            // From 1 to 98, the format string receives the number and "%" is appended; exactly 100
            // shows the listen-over text; 0 hides the label.
            if (progress > 0 && progress < 100) {
                IdeaViewUtils.setViewVisible(progressTv);
                String progressStr = itemView.getContext().getResources().getString(R.string.str_course_listen_progress, progress);
                progressTv.setText(progressStr + "%");
            } else if (progress == 100) {
                IdeaViewUtils.setViewVisible(progressTv);
                progressTv.setText(R.string.str_course_listen_over);
            } else {
                IdeaViewUtils.setViewGone(progressTv);
                progressTv.setText("");
            }
        }
    }

    @Override
    public void setAvatar(Drawable avatar) {
        if (coverIv != null) {
            if (avatar != null) {
                coverIv.setImageDrawable(avatar);
            } else {
                coverIv.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            }
        }
    }

    /**
     * Loader callback; results go to setAvatar, and placeholder and error both reset the cover.
     */
    ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {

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
