/*
 * Binds the header of a course detail list: a full-width cover image plus the title, age group,
 * learner count, chapter count and gift tag. The constructor sizes the cover once from the screen
 * width. setInfo copies that same size onto the item's avatar entry and fills the text rows. The
 * image loader reports back through the target returned by getIvAvatar, and every one of its
 * callbacks ends in setAvatar. Rows with no data are blanked or hidden, so a recycled holder never
 * shows a previous course's values.
 */
package com.dw.btime.course.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.adapter.holder.BaseRecyclerImgHolder;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.course.item.CourseDetailHeadItem;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.core.imageloader.request.target.ITarget;

public class CourseHeadHolder extends BaseRecyclerImgHolder {
    private ImageView lineIv;
    private TextView titleTv;
    private TextView chapterTv;
    private TextView learnTv;
    private TextView fitTv;
    private View chapterLl;
    private TextView giftTv;
    private Context context;
    /**
     * Screen width in pixels and the cover height derived from it; both are fixed at construction
     * and reused by setInfo.
     */
    private int screenWidth;
    private int coverHeight;

    public CourseHeadHolder(View itemView) {
        super(itemView);
        Context context = itemView.getContext();
        this.context = context;
        img = itemView.findViewById(R.id.cover_iv);
        lineIv = itemView.findViewById(R.id.line_iv);
        titleTv = itemView.findViewById(R.id.title_tv);
        chapterTv = itemView.findViewById(R.id.chapter_tv);
        learnTv = itemView.findViewById(R.id.learn_tv);
        fitTv = itemView.findViewById(R.id.fit_tv);
        chapterLl = itemView.findViewById(R.id.chapter_ll);
        giftTv = itemView.findViewById(R.id.tv_gift);

        screenWidth = BTScreenUtils.getScreenWidth(context);
        // Height is the width divided by a fixed ratio and then truncated; for example, a 1080 px
        // screen gives 1080 / 2.0955882 ≈ 515.4, so the cover is 515 px tall.
        coverHeight = (int) (screenWidth / 2.0955882f);
        // The cast requires the cover to sit in a LinearLayout; when no params exist yet, new ones
        // are created, otherwise the existing ones are overwritten in place.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, coverHeight);
        } else {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = coverHeight;
        }
        img.setLayoutParams(lp);
    }

    @Override
    public void setAvatar(Drawable avatar) {
        if (img == null) {
            return;
        }
        if (avatar == null) {
            img.setImageResource(R.color.thumb_color);
        } else {
            img.setImageDrawable(avatar);
        }
    }

    public void setInfo(CourseDetailHeadItem courseDetailHeadItem) {
        if (courseDetailHeadItem != null) {
            if (courseDetailHeadItem.avatarItem != null) {
                // Stores the cover's pixel size on the avatar item, so anything reading that item
                // gets the same size the constructor gave the cover view.
                courseDetailHeadItem.avatarItem.displayWidth = screenWidth;
                courseDetailHeadItem.avatarItem.displayHeight = coverHeight;
            }
            if (!TextUtils.isEmpty(courseDetailHeadItem.name)) {
                titleTv.setText(courseDetailHeadItem.name);
            } else {
                titleTv.setText("");
            }
            if (!TextUtils.isEmpty(courseDetailHeadItem.ageGroup)) {
                fitTv.setText(courseDetailHeadItem.ageGroup);
                IdeaViewUtils.setViewVisible(fitTv);
            } else {
                fitTv.setText("");
                IdeaViewUtils.setViewGone(fitTv);
            }
            if (!TextUtils.isEmpty(courseDetailHeadItem.learnNum)) {
                learnTv.setText(courseDetailHeadItem.learnNum);
            } else {
                learnTv.setText("");
            }
            if (courseDetailHeadItem.chapterNum > 0) {
                // The chapter count goes through a format string resource; a count of zero or less
                // hides the whole chapter row, not just its text.
                chapterTv.setText(context.getResources().getString(R.string.str_course_detail_chapter_num_format1, courseDetailHeadItem.chapterNum));
                IdeaViewUtils.setViewVisible(chapterLl);
            } else {
                chapterTv.setText("");
                IdeaViewUtils.setViewGone(chapterLl);
            }
            // The separator shows only when both the age-group text and the chapter row are
            // visible; if either is missing, it is hidden.
            if (TextUtils.isEmpty(courseDetailHeadItem.ageGroup) || courseDetailHeadItem.chapterNum <= 0) {
                IdeaViewUtils.setViewGone(lineIv);
            } else {
                IdeaViewUtils.setViewVisible(lineIv);
            }
            if (!TextUtils.isEmpty(courseDetailHeadItem.giftTag)) {
                giftTv.setVisibility(View.VISIBLE);
                giftTv.setText(courseDetailHeadItem.giftTag);
            } else {
                giftTv.setText("");
                giftTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loader callback: results go to setAvatar, and both placeholder and error clear the cover to
     * the thumb_color fill through setAvatar(null).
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
