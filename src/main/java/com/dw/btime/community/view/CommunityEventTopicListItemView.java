/*
 * A list row for a community event topic that sizes a banner from the screen width and a fixed
 * aspect ratio, then shows the sign-up countdown or ended state and a join-count or link line. The
 * constructors apply margins once, setting the banner's size and margins and the side margins of
 * the content layout. setInfo then fills the texts from a CommunityEventTopicItem. The ITarget
 * callbacks route the loaded banner drawable, or null on placeholder and error, into the inherited
 * setBanner.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityEventTopicItem;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.dw.core.utils.ViewUtils;

public class CommunityEventTopicListItemView extends CommunityTopicBaseView implements ITarget<Drawable> {

    /**
     * 宽高比
     */
    private float aspectRatio = 2.483F;
    /**
     * Computed in applyMargins and copied onto the banner FileItem in setInfo. For example, a 1080
     * px screen with a 30 px margin gives a width of 1020 and a height of (int)(1020 / 2.483),
     * which is 410.
     */
    private int bannerWidth;
    private int bannerHeight;

    public CommunityEventTopicListItemView(Context context, int margin) {
        super(context);
        applyMargins(margin);
    }

    public CommunityEventTopicListItemView(Context context, int margin, int bottomMargin) {
        super(context);
        applyMargins(margin, bottomMargin);
    }

    public CommunityEventTopicListItemView(Context context) {
        // Uses the default item margin from resources for both sides and the top.
        this(context, context.getResources().getDimensionPixelOffset(R.dimen.community_event_topic_list_item_margin));
    }

    private void applyMargins(int margin) {
        bannerWidth = mScreenWidth - (margin * 2);
        bannerHeight = (int) (bannerWidth / aspectRatio);
        FrameLayout.LayoutParams bannerLps = (FrameLayout.LayoutParams)
                mBannerIv.getLayoutParams();
        if (bannerLps == null) {
            bannerLps = new FrameLayout.LayoutParams(bannerWidth, bannerHeight);
        } else {
            bannerLps.width = bannerWidth;
            bannerLps.height = bannerHeight;
        }
        bannerLps.topMargin = margin;
        bannerLps.leftMargin = margin;
        bannerLps.rightMargin = margin;
        // The banner always gets a bottom margin of 0, so the content layout sits directly under
        // it.
        bannerLps.bottomMargin = 0;
        mBannerIv.setLayoutParams(bannerLps);

        ViewGroup.MarginLayoutParams contentLps = (ViewGroup.MarginLayoutParams)
                mContentLayout.getLayoutParams();
        // The content layout's side margins are changed only if it already has layout params.
        // Otherwise it keeps its default spacing.
        if (contentLps != null) {
            contentLps.leftMargin = margin;
            contentLps.rightMargin = margin;
            mContentLayout.setLayoutParams(contentLps);
        }
    }

    private void applyMargins(int margin, int bottomMargin) {
        bannerWidth = mScreenWidth - (margin * 2);
        bannerHeight = (int) (bannerWidth / aspectRatio);
        FrameLayout.LayoutParams bannerLps = (FrameLayout.LayoutParams)
                mBannerIv.getLayoutParams();
        if (bannerLps == null) {
            bannerLps = new FrameLayout.LayoutParams(bannerWidth, bannerHeight);
        } else {
            bannerLps.width = bannerWidth;
            bannerLps.height = bannerHeight;
        }
        bannerLps.topMargin = margin;
        bannerLps.leftMargin = margin;
        bannerLps.rightMargin = margin;
        bannerLps.bottomMargin = 0;
        mBannerIv.setLayoutParams(bannerLps);

        ViewGroup.MarginLayoutParams contentLps = (ViewGroup.MarginLayoutParams)
                mContentLayout.getLayoutParams();
        if (contentLps != null) {
            contentLps.leftMargin = margin;
            contentLps.rightMargin = margin;
            // This overload also sets the content layout's bottom margin, which the single-margin
            // overload leaves unchanged.
            contentLps.bottomMargin = bottomMargin;
            mContentLayout.setLayoutParams(contentLps);
        }
    }

    public void setInfo(CommunityEventTopicItem info) {
        if (info == null) {
            return;
        }
        //解析活动banner
        if (ArrayUtils.isNotEmpty(info.fileItemList)) {
            FileItem fileItem = info.fileItemList.get(0);
            if (fileItem != null) {
                fileItem.displayWidth = bannerWidth;
                fileItem.displayHeight = bannerHeight;
            }
        }

        Resources mResources = getResources();
        int orangeColor = mResources.getColor(R.color.color_community_event_topic_list_item_sec_sel);
        int greyColor = mResources.getColor(R.color.text_desc);

        //解析报名状态
        boolean status = info.status != 0;
        if (!status) {
            long currentTime = System.currentTimeMillis();
            long startTime = V.getTimestamp(info.startTime, 0L);
            // Both times fall back to 0. If the end time does so, dayEndDiff is not positive and
            // the event is treated as ended. If only the start time does so, the event is treated
            // as already open.
            long endTime = V.getTimestamp(info.endTime, 0L);

            long dayStartDiff = startTime - currentTime;
            long dayEndDiff = endTime - currentTime;

            // Before sign-up opens, both countdown texts are hidden. status stays false, so the
            // ended block below is skipped as well.
            if (dayStartDiff > 0) {
                //未到报名时间
                mRestTv.setVisibility(View.GONE);
                mSecTv.setVisibility(View.GONE);
            } else if (dayEndDiff <= 0) {
                //已过结束时间
                status = true;
            } else {
                // Fractional hours and days remaining. For example, 90 minutes left gives hourTime
                // 1.5, which for type 10 shows the grey status1 text with 1. With 30 minutes left,
                // hourTime is 0.5 and the orange status5 text is shown.
                float hourTime = (float) dayEndDiff / (60 * 60 * 1000);
                float dayTime = (float) dayEndDiff / (24 * 60 * 60 * 1000);
                mRestTv.setVisibility(View.VISIBLE);
                mSecTv.setVisibility(View.VISIBLE);
                if (info.topicType == 10) {
                    if (hourTime < 24) {
                        //少于24小时
                        if (hourTime < 1) {
                            //少于1小时
                            mSecTv.setTextColor(orangeColor);
                            mSecTv.setText(R.string.str_community_event_topic_sec_status5);
                        } else {
                            mSecTv.setTextColor(greyColor);
                            mSecTv.setText(mResources.getString(R.string.str_community_event_topic_sec_status1,
                                    (int) hourTime));
                        }
                    } else {
                        //大于24小时
                        setDayTime(dayTime, greyColor);
                    }
                } else {
                    // For topic types other than 10, anything under 24 hours is shown in orange
                    // through status4 with a fixed value of 1. From 24 hours up, setDayTime
                    // receives the fractional day count, so 36 hours left passes 1.5.
                    if (hourTime < 24) {
                        //少于24小时
                        mSecTv.setTextColor(orangeColor);
                        mSecTv.setText(mResources.getString(R.string.str_community_event_topic_sec_status4,
                                1));
                    } else {
                        //大于24小时
                        setDayTime(dayTime, greyColor);
                    }
                }
            }
        }

        // Reached either from a non-zero status or from an end time that has already passed.
        if (status) {
            //已过结束时间
            mRestTv.setVisibility(View.GONE);
            mSecTv.setVisibility(View.VISIBLE);
            mSecTv.setTextColor(greyColor);
            mSecTv.setText(R.string.str_community_event_topic_sec_status6);
        }

        //解析参与数或跳转链接
        String content;//最终显示文案
        // A negative post count is clamped to 0 before it is formatted.
        int postNum = info.postNum >= 0 ? info.postNum : 0;
        // Types 0 and 10 use the game wording and types 11 and 12 show the item's h5Suffix text.
        // Every other type uses the registration wording. The join icon appears only when the
        // count is above 0.
        if (ArrayUtils.isAny(info.topicType, 0, 10)) {
            if (postNum > 0) {
                mJoinTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_community_event_topic_list_item_join,
                        0, 0, 0);
            } else {
                mJoinTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            content = mResources.getString(R.string.str_community_event_topic_list_item_game, postNum);
        } else if (ArrayUtils.isAny(info.topicType, 11, 12)) {
            content = info.h5Suffix;
            // The icon is cleared for type 11, or when the suffix is empty. A type 12 item with a
            // non-empty suffix leaves the current compound drawable unchanged.
            if (info.topicType == 11 || TextUtils.isEmpty(content)) {
                mJoinTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        } else {
            //普通报名
            if (postNum > 0) {
                mJoinTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_community_event_topic_list_item_join,
                        0, 0, 0);
            } else {
                mJoinTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            content = mResources.getString(R.string.str_community_event_topic_list_item_register, postNum);
        }
        mJoinTv.setText(content);
    }

    @Override
    public void loadError(Drawable target, int downloaderId) {
        loadResult(null, downloaderId);
    }

    @Override
    public void loadPlaceholder(Drawable target, int downloaderId) {
        loadResult(null, downloaderId);
    }

    @Override
    public void loadResult(Drawable target, int downloaderId) {
        setBanner(target);
    }

    public void setJoinTvColor(int color) {
        if (mJoinTv != null) {
            mJoinTv.setTextColor(color);
        }
    }

    public void hideTopLine() {
        ViewUtils.setViewGone(mLine);
    }

    public void hideBottomLine() {
        ViewUtils.setViewGone(mBottomLine);
    }

    public void showBottomLine() {
        ViewUtils.setViewVisible(mBottomLine);
    }

}
