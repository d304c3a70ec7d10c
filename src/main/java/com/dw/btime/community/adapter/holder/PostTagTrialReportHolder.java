/*
 * Binds a trial report row: the author name, a time span plus birth and location text, the
 * experience text, a rating of 1 to 5 hearts, and the display sizes of the avatar and the first
 * attached image. setInfo starts no image loads. The two ITarget fields returned by
 * getAvatarTarget and getThumbTarget put loaded drawables into the views, falling back to the
 * default avatar or the thumb colour on a null result or an error. The thumbnail layout is shown
 * only when the first file item exists.
 */
package com.dw.btime.community.adapter.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityEventReportItem;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.uc.dto.UserData;

import java.util.Date;

public class PostTagTrialReportHolder extends BaseRecyclerHolder {
    private ImageView avatarView;
    private MonitorTextView nameView;
    private MonitorTextView timeView;
    private MonitorTextView contentView;
    private ImageView thumbView;
    private View thumbLayout;
    private View bottomLine;
    /**
     * Container for the five heart images; hidden when the rating is 0 or below.
     */
    private View radioView;
    private ImageView starImage1,starImage2,starImage3,starImage4,starImage5;

    public PostTagTrialReportHolder(View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.img_post_tag_trial_report_avatar);
        nameView = itemView.findViewById(R.id.tv_post_tag_trial_report_name);
        timeView = itemView.findViewById(R.id.tv_post_tag_trial_report_time);
        contentView = itemView.findViewById(R.id.tv_post_tag_trial_report_content);
        thumbLayout = itemView.findViewById(R.id.layout_post_tag_trial_report_thumb);
        thumbView = itemView.findViewById(R.id.img_post_tag_trial_report_thumb);
        bottomLine = itemView.findViewById(R.id.img_bottom_line);
        radioView = itemView.findViewById(R.id.radio_view);
        starImage1 = itemView.findViewById(R.id.iv_star1);
        starImage2 = itemView.findViewById(R.id.iv_star2);
        starImage3 = itemView.findViewById(R.id.iv_star3);
        starImage4 = itemView.findViewById(R.id.iv_star4);
        starImage5 = itemView.findViewById(R.id.iv_star5);
    }

    public void setInfo(CommunityEventReportItem item){
        if(item == null){
            return;
        }
        UserData userData = item.userData;
        // With userData null the name view is left as it was; an empty screen name clears it.
        if(userData != null){
            if(!TextUtils.isEmpty(userData.getScreenName())){
                nameView.setBTText(userData.getScreenName());
            }else{
                nameView.setText("");
            }
        }
        Date createTime = item.addTime;
        // A missing addTime is treated as now, so getTimeSpan always receives a date.
        if(createTime == null){
            createTime = new Date();
        }
        Context context = itemView.getContext();

        CharSequence createTimeContent = ConfigCommonUtils.getTimeSpan(context, createTime);
        // Example: a time span followed by non-empty birthAndLoc gives "<span> <birthAndLoc>",
        // joined by a single space; an empty birthAndLoc leaves only the span.
        if(!TextUtils.isEmpty(item.birthAndLoc)){
            StringBuilder builder = new StringBuilder();
            builder.append(createTimeContent);
            builder.append(" ");
            builder.append(item.birthAndLoc);
            createTimeContent = builder.toString();
        }
        timeView.setText(createTimeContent);

        if(!TextUtils.isEmpty(item.trialExperience)){
            // Non-empty text is set through setBTTextSmaller; empty text clears the view.
            contentView.setBTTextSmaller(item.trialExperience);
        }else{
            contentView.setText("");
        }
        // The rating gives the number of leading full hearts and the rest are empty. Example:
        // radio 3 fills hearts 1 to 3 and leaves 4 and 5 empty.
        int radio = item.radio;
        if(radio > 0){
            radioView.setVisibility(View.VISIBLE);
            if(radio == 1){
                starImage1.setImageResource(R.drawable.ic_post_tag_trial_item_full_heart);
                starImage2.setImageResource(R.drawable.ic_post_tag_trial_item_empty_heart);
                starImage3.setImageResource(R.drawable.ic_post_tag_trial_item_empty_heart);
                starImage4.setImageResource(R.drawable.ic_post_tag_trial_item_empty_heart);
                starImage5.setImageResource(R.drawable.ic_post_tag_trial_item_empty_heart);
            }else if(radio == 2){
                starImage1.setImageResource(R.drawable.ic_post_tag_trial_item_full_heart);
                starImage2.setImageResource(R.drawable.ic_post_tag_trial_item_full_heart);
                starImage3.setImageResource(R.drawable.ic_post_tag_trial_item_empty_heart);
                starImage4.setImageResource(R.drawable.ic_post_tag_trial_item_empty_heart);
                starImage5.setImageResource(R.drawable.ic_post_tag_trial_item_empty_heart);
            }else if(radio == 3){
                starImage1.setImageResource(R.drawable.ic_post_tag_trial_item_full_heart);
                starImage2.setImageResource(R.drawable.ic_post_tag_trial_item_full_heart);
                starImage3.setImageResource(R.drawable.ic_post_tag_trial_item_full_heart);
                starImage4.setImageResource(R.drawable.ic_post_tag_trial_item_empty_heart);
                starImage5.setImageResource(R.drawable.ic_post_tag_trial_item_empty_heart);
            }else if(radio == 4){
                starImage1.setImageResource(R.drawable.ic_post_tag_trial_item_full_heart);
                starImage2.setImageResource(R.drawable.ic_post_tag_trial_item_full_heart);
                starImage3.setImageResource(R.drawable.ic_post_tag_trial_item_full_heart);
                starImage4.setImageResource(R.drawable.ic_post_tag_trial_item_full_heart);
                starImage5.setImageResource(R.drawable.ic_post_tag_trial_item_empty_heart);
            }else if(radio == 5){
                starImage1.setImageResource(R.drawable.ic_post_tag_trial_item_full_heart);
                starImage2.setImageResource(R.drawable.ic_post_tag_trial_item_full_heart);
                starImage3.setImageResource(R.drawable.ic_post_tag_trial_item_full_heart);
                starImage4.setImageResource(R.drawable.ic_post_tag_trial_item_full_heart);
                starImage5.setImageResource(R.drawable.ic_post_tag_trial_item_full_heart);
            }
        }else {
            radioView.setVisibility(View.GONE);
        }

        // Marks the avatar square and gives it equal width and height from one dimen, so the
        // caller's load is sized for the avatar view.
        if(item.avatarItem != null){
            FileItem avatarItem = item.avatarItem;
            avatarItem.isSquare = true;
            avatarItem.isAvatar = true;
            avatarItem.fitType = 2;
            int size = context.getResources().getDimensionPixelOffset(R.dimen.img_post_tag_trial_report_avatar_width_height);
            avatarItem.displayWidth = size;
            avatarItem.displayHeight = size;
        }

        // The thumbnail layout is shown only when the list is non-empty and its first entry is
        // non-null; the image then gets a fixed display width and height from dimens.
        if(item.fileItemList != null && !item.fileItemList.isEmpty()){
            FileItem fileItem = item.fileItemList.get(0);
            if(fileItem != null){
                DWViewUtils.setViewVisible(thumbLayout);
                fileItem.fitType = 2;
                fileItem.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.img_post_tag_trial_report_thumb_width);
                fileItem.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.img_post_tag_trial_report_thumb_height);
            }else {
                DWViewUtils.setViewGone(thumbLayout);
            }
        }else {
            DWViewUtils.setViewGone(thumbLayout);
        }

    }

    /**
     * Target that routes avatar results into avatarView through setAvatarDrawable.
     */
    public ITarget<Drawable> getAvatarTarget() {
        return avatarTarget;
    }

    /**
     * Target that routes the first image's results into thumbView through setThumbDrawable.
     */
    public ITarget<Drawable> getThumbTarget() {
        return thumbTarget;
    }

    /**
     * An error is treated as a null result, so the default avatar is shown; placeholders are
     * ignored.
     */
    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {
        @Override
        public void loadPlaceholder(Drawable placeholder, int loadId) {

        }

        @Override
        public void loadResult(Drawable result, int loadId) {
            onAvatarResult(result, loadId);
        }

        @Override
        public void loadError(Drawable error, int loadId) {
            onAvatarResult(null, loadId);
        }

        public void onAvatarResult(Drawable drawable, int loadId) {
            setAvatarDrawable(drawable);
        }
    };

    private void setAvatarDrawable(Drawable drawable) {
        if (drawable != null) {
            avatarView.setImageDrawable(drawable);
        } else {
            avatarView.setImageResource(R.drawable.ic_relative_default_f);
        }
    }

    /**
     * Same pattern as the avatar target: an error becomes null and leads to the thumb colour.
     */
    private ITarget<Drawable> thumbTarget = new ITarget<Drawable>() {
        @Override
        public void loadPlaceholder(Drawable placeholder, int loadId) {

        }

        @Override
        public void loadResult(Drawable result, int loadId) {
            onThumbResult(result, loadId);
        }

        @Override
        public void loadError(Drawable error, int loadId) {
            onThumbResult(null, loadId);
        }

        public void onThumbResult(Drawable drawable, int loadId) {
            setThumbDrawable(drawable);
        }
    };

    private void setThumbDrawable(Drawable drawable) {
        if (drawable != null) {
            thumbView.setImageDrawable(drawable);
        } else {
            thumbView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        }
    }
}
