/*
 * Shows a title row above a picture and fills it from either a CommunityPromItem or an
 * AdBannerItem through two setInfo overloads. Both take the first FileItem, and when its display
 * size is missing they compute one from the screen width minus leftPadding and rightPadding before
 * resizing picImg to it. The CommunityPromItem path shows the video flag and arrow for flowType 9
 * or 4 and picks its sizing factor from that. The AdBannerItem path always hides them, forces an 8
 * dp bottom margin on the picture layout, takes its tag from extInfo and ignores isFirst.
 * setAllPadding and setNeedTopDivider must be called before setInfo to affect it.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.ad.view.AdBannerItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.AllowBannerClose;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityPromItem;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;

/*
 *
 * 孕能主题广告，上下排版，上侧文字，下侧图片
 *
 */
public class PgntTopicAdVerticalView extends LinearLayout implements AllowBannerClose {
    private ImageView picImg;
    private MonitorTextView titleText;
    private View topDivider;
    private TextView tagText;
    private ImageView closeBtn;
    private ImageView videoFlag;
    private boolean needTopDivider = true;
    /**
     * Package-private and read by both setInfo overloads for the picture width, so padding changes
     * made after a bind do not resize the current picture.
     */
    int leftPadding;
    int rightPadding;
    private ImageView arrowIcon;
    private View picLayout;
    private RelativeLayout titleLayout;

    public PgntTopicAdVerticalView(Context context) {
        this(context, null);
    }

    public PgntTopicAdVerticalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PgntTopicAdVerticalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_pgnt_topic_ad_vertical, this, true);
        leftPadding = getResources().getDimensionPixelOffset(R.dimen.dp_16);
        rightPadding = getResources().getDimensionPixelOffset(R.dimen.dp_16);
        int bottomPadding = BTScreenUtils.dp2px(context, 14);
        setOrientation(VERTICAL);
        setPadding(leftPadding, 0, rightPadding, bottomPadding);

        picImg = (ImageView) findViewById(R.id.img_pgnt_topic_ad_pic);
        titleText = (MonitorTextView) findViewById(R.id.tv_pgnt_topic_ad_title);
        tagText = (TextView) findViewById(R.id.tv_pgnt_topic_ad_tag);
        closeBtn = (ImageView) findViewById(R.id.img_pgnt_topic_ad_close);
        videoFlag = (ImageView) findViewById(R.id.img_pgnt_topic_ad_video_flag);
        topDivider = findViewById(R.id.img_pgnt_topic_ad_top_divider);
        arrowIcon = findViewById(R.id.im_into);
        picLayout = findViewById(R.id.layout_vertical_ad_view_pic);
        titleLayout = findViewById(R.id.rl_pgnt_topic_ad_title);

        setBackgroundResource(R.color.bg_card_item);
    }

    public void setInfo(CommunityPromItem communityPromItem) {
        if (communityPromItem == null) {
            return;
        }

        titleText.setBTText(communityPromItem.title);

        // An empty title hides the whole title row; a non-empty one also makes titleText visible,
        // since the AdBannerItem overload may have hidden it on a reused view.
        if (TextUtils.isEmpty(communityPromItem.title)) {
            DWViewUtils.setViewGone(titleLayout);
        } else {
            DWViewUtils.setViewVisible(titleText);
            DWViewUtils.setViewVisible(titleLayout);
        }


        FileItem fileItem = null;
        if (communityPromItem.fileItemList != null && !communityPromItem.fileItemList.isEmpty()) {
            fileItem = communityPromItem.fileItemList.get(0);
        }

        boolean hasArrow = false;
        // Both the video flag and the arrow depend on this flowType check, and hasArrow also
        // selects the larger sizing factor below.
        if (communityPromItem.flowType == 9
                || communityPromItem.flowType == 4) {
            hasArrow = true;
            DWViewUtils.setViewVisible(videoFlag);
            DWViewUtils.setViewVisible(arrowIcon);
        } else {
            DWViewUtils.setViewGone(videoFlag);
            DWViewUtils.setViewGone(arrowIcon);
        }

        if (fileItem != null) {
            // Sizing runs only when a dimension is missing, using the width left inside the
            // padding; for example a 1080 px screen with 48 px on each side passes 984. Index is
            // reset to 0 and the item is updated in place.
            if (fileItem.displayWidth == 0 || fileItem.displayHeight == 0) {
                fileItem.index = 0;
                FileDataUtils.adjustFileItemHeightWithFixWidth(fileItem, BTScreenUtils.getScreenWidth(getContext()) - leftPadding - rightPadding, hasArrow ? 0.4985755f : 0.32763532f);
            }

            // Runs even when the item already had a size, so the view follows the item's stored
            // dimensions on every bind with a picture.
            FileDataUtils.adjustViewSizeWithFileItem(picImg, fileItem);
        }

        // Only the first tag is shown; a null or empty first tag hides the label.
        if (communityPromItem.tagList != null && communityPromItem.tagList.size() > 0) {
            if (TextUtils.isEmpty(communityPromItem.tagList.get(0))) {
                DWViewUtils.setViewGone(tagText);
            } else {
                DWViewUtils.setViewVisible(tagText);
                tagText.setText(communityPromItem.tagList.get(0));
            }
        } else {
            DWViewUtils.setViewGone(tagText);
        }

        // The divider needs both needTopDivider and an item not marked first.
        if(needTopDivider){
            if(communityPromItem.isFirst){
                DWViewUtils.setViewGone(topDivider);
            }else{
                DWViewUtils.setViewVisible(topDivider);
            }
        }else{
            DWViewUtils.setViewGone(topDivider);
        }

    }

    /**
     * Banner-ad variant: same layout, but the tag, divider and picture margin follow different
     * rules from the CommunityPromItem overload.
     */
    public void setInfo(AdBannerItem adBannerItem) {
        if (adBannerItem == null) {
            return;
        }

        titleText.setBTText(adBannerItem.displayTitle);
        if (TextUtils.isEmpty(adBannerItem.displayTitle)) {
            DWViewUtils.setViewGone(titleText);
            DWViewUtils.setViewGone(titleLayout);
        } else {
            DWViewUtils.setViewVisible(titleText);
            DWViewUtils.setViewVisible(titleLayout);
        }

        // The margin is reassigned only when it differs from 8 dp, avoiding a new layout pass on
        // every bind; the other overload never resets it, so it stays 8 dp on a reused view.
        ViewGroup.MarginLayoutParams marginLayoutParams = (MarginLayoutParams) picLayout.getLayoutParams();
        if (marginLayoutParams.bottomMargin != BTScreenUtils.dp2px(getContext(), 8)) {
            marginLayoutParams.bottomMargin = BTScreenUtils.dp2px(getContext(), 8);
            picLayout.setLayoutParams(marginLayoutParams);
        }

        FileItem fileItem = null;
        if (adBannerItem.fileItemList != null && !adBannerItem.fileItemList.isEmpty()) {
            fileItem = adBannerItem.fileItemList.get(0);
        }

        // Banner ads always hide the video flag and arrow and size with the smaller factor.
        DWViewUtils.setViewGone(videoFlag);
        DWViewUtils.setViewGone(arrowIcon);

        if (fileItem != null) {
            if (fileItem.displayWidth == 0 || fileItem.displayHeight == 0) {
                fileItem.index = 0;
                FileDataUtils.adjustFileItemHeightWithFixWidth(fileItem, BTScreenUtils.getScreenWidth(getContext()) - leftPadding - rightPadding, 0.32763532f);
            }

            FileDataUtils.adjustViewSizeWithFileItem(picImg, fileItem);
        }

        // The tag comes from the button title in extInfo; a missing extInfo or an empty title
        // hides it.
        if (adBannerItem.extInfo != null) {
            if (TextUtils.isEmpty(adBannerItem.extInfo.getBtnTitle())) {
                DWViewUtils.setViewGone(tagText);
            } else {
                DWViewUtils.setViewVisible(tagText);
                tagText.setText(adBannerItem.extInfo.getBtnTitle());
            }
        } else {
            DWViewUtils.setViewGone(tagText);
        }

        // isFirst is not consulted here, so the divider follows needTopDivider alone.
        if(needTopDivider){
            DWViewUtils.setViewVisible(topDivider);
        }else{
            DWViewUtils.setViewGone(topDivider);
        }

    }


    /**
     * Stores left and right for the next picture sizing in setInfo and applies all four sides now.
     */
    public void setAllPadding(int left, int top, int right, int bottom){
        leftPadding = left;
        rightPadding = right;
        setPadding(left, top, right, bottom);
    }

    public void setNeedTopDivider(boolean needTopDivider){
        this.needTopDivider = needTopDivider;
    }

    @Override
    public void setOnCloseBtnClick(OnClickListener onClickListener) {
        if (closeBtn != null) {
            closeBtn.setOnClickListener(onClickListener);
        }
    }

    @Override
    public void setCloseable(boolean visible) {
        if(visible) {
            DWViewUtils.setViewVisible(closeBtn);
        }else{
            DWViewUtils.setViewInVisible(closeBtn);
        }
    }

    /**
     * A null drawable falls back to the thumb_color resource instead of leaving the previous
     * picture.
     */
    public void setThumb(Drawable drawable){
        if(drawable != null){
            picImg.setImageDrawable(drawable);
        }else{
            picImg.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        }
    }

    public ImageView getPicImg() {
        return picImg;
    }

    /**
     * Overrides the tag set by either setInfo; null or empty text hides it.
     */
    public void setTagText(String text) {
        if (TextUtils.isEmpty(text)) {
            DWViewUtils.setViewGone(tagText);
        } else {
            DWViewUtils.setViewVisible(tagText);
            tagText.setText(text);
        }
    }

    /**
     * Nothing in this class undoes it; setInfo leaves it in place.
     */
    public void setTitleSigleLine() {
        if (titleText != null) {
            titleText.setSingleLine();
        }
    }
}
