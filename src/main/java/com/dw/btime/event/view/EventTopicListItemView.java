/*
 * Fills one topic row. It holds a banner sized from the screen width at a fixed width-to-height
 * ratio, a status text derived from the topic's status and its start and end times, and a
 * participation text chosen by topic type. The constructors size the banner and margins at once
 * from mScreenWidth, so bannerWidth and bannerHeight are ready when setInfo writes them onto the
 * topic's first file item. The image loader then delivers the banner through the ITarget
 * callbacks, and small helpers change the join text color and show or hide the top and bottom
 * lines.
 */
package com.dw.btime.event.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.event.R;
import com.dw.btime.event.item.EventTopicItem;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ViewUtils;

public class EventTopicListItemView extends TopicBaseView implements ITarget<Drawable> {

    private int bannerWidth;
    private int bannerHeight;
    /**
     * Banner width divided by height: a 1000 px wide banner gets 1000 / 2.483 ≈ 402.7, which is
     * truncated to 402 px high.
     */
    private float aspectRatio = 2.483f;

    /**
     * Only the banner and the content's side margins change; the content's bottom margin keeps its
     * layout value.
     */
    public EventTopicListItemView(Context context, int bannerMargin) {
        super(context);
        applyBannerMargins(bannerMargin);

    }

    /**
     * Sizes the banner the same way as the one-margin constructor and also sets a bottom margin
     * under the content.
     */
    public EventTopicListItemView(Context context, int bannerMargin, int contentBottomMargin) {
        super(context);
        applyBannerMarginsWithBottom(bannerMargin, contentBottomMargin);
    }

    public EventTopicListItemView(Context context) {
        this(context, context.getResources().getDimensionPixelOffset(R.dimen.event_topic_list_item_margin));
    }

    /**
     * The banner spans the screen width minus one margin on each side, so 1080 - 2 × 40 gives 1000
     * px, with no gap below it. The content block takes the same side margins, so its edges line
     * up with the banner. The cast expects the banner to have FrameLayout params.
     */
    private void applyBannerMargins(int bannerMargin) {
        bannerWidth = mScreenWidth - bannerMargin * 2;
        bannerHeight = (int) (bannerWidth / aspectRatio);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBannerIv.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(bannerWidth, bannerHeight);
        } else {
            lp.width = bannerWidth;
            lp.height = bannerHeight;
        }
        lp.topMargin = bannerMargin;
        lp.leftMargin = bannerMargin;
        lp.rightMargin = bannerMargin;
        lp.bottomMargin = 0;
        mBannerIv.setLayoutParams(lp);

        ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) mContentLayout.getLayoutParams();
        if (lp2 != null) {
            lp2.leftMargin = bannerMargin;
            lp2.rightMargin = bannerMargin;
            mContentLayout.setLayoutParams(lp2);
        }
    }

    /**
     * Same sizing as applyBannerMargins, plus contentBottomMargin below the content block.
     */
    private void applyBannerMarginsWithBottom(int bannerMargin, int contentBottomMargin) {
        bannerWidth = mScreenWidth - bannerMargin * 2;
        bannerHeight = (int) (bannerWidth / aspectRatio);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBannerIv.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(bannerWidth, bannerHeight);
        } else {
            lp.width = bannerWidth;
            lp.height = bannerHeight;
        }
        lp.topMargin = bannerMargin;
        lp.leftMargin = bannerMargin;
        lp.rightMargin = bannerMargin;
        lp.bottomMargin = 0;
        mBannerIv.setLayoutParams(lp);

        ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) mContentLayout.getLayoutParams();
        if (lp2 != null) {
            lp2.leftMargin = bannerMargin;
            lp2.rightMargin = bannerMargin;
            lp2.bottomMargin = contentBottomMargin;
            mContentLayout.setLayoutParams(lp2);
        }
    }

    public void setInfo(EventTopicItem vo) {
        if (vo == null) return;
        // Only the first file item gets the banner size, since one banner is shown.
        if (vo.fileItemList != null && !vo.fileItemList.isEmpty()) {
            FileItem fileItem = vo.fileItemList.get(0);
            if (fileItem != null) {
                fileItem.displayWidth = bannerWidth;
                fileItem.displayHeight = bannerHeight;
            }
        }

        int secSelColor = getResources().getColor(R.color.color_event_topic_list_item_sec_sel);
        int secNorColor = getResources().getColor(R.color.text_desc);

        // Any non-zero status shows the same ended text as an expired topic and hides the
        // remaining-time view, without looking at the times.
        if (vo.status != 0) {
            mRestTv.setVisibility(GONE);
            mSecTv.setVisibility(VISIBLE);
            mSecTv.setTextColor(secNorColor);
            mSecTv.setText(R.string.str_event_topic_sec_status6);
        } else {
            long curTime = System.currentTimeMillis();
            long startMs = 0L;
            long endMs = 0L;
            // A missing time counts as 0 ms; with no end time restMs is negative, so the topic
            // shows as ended.
            if (vo.startTime != null) {
                startMs = vo.startTime.getTime();
            }
            if (vo.endTime != null) {
                endMs = vo.endTime.getTime();
            }
            long restMs = endMs - curTime;
            // Before the start time neither text is shown.
            if (startMs - curTime > 0) {
                mRestTv.setVisibility(GONE);
                mSecTv.setVisibility(GONE);
            } else if (restMs <= 0) {
                mRestTv.setVisibility(GONE);
                mSecTv.setVisibility(VISIBLE);
                mSecTv.setTextColor(secNorColor);
                mSecTv.setText(R.string.str_event_topic_sec_status6);
            } else {
                mRestTv.setVisibility(VISIBLE);
                mSecTv.setVisibility(VISIBLE);
                // Remaining time as fractional hours and days: 5.5 hours left gives restHour 5.5,
                // which the int cast shows as 5, and restDay2 about 0.23.
                float restHour = (float) restMs / (1000 * 60 * 60);
                float restDay2 = (float) restMs / (1000 * 60 * 60 * 24);
                // Type 10 counts down in whole hours during the last day and switches to a
                // highlighted text under one hour. Other types show one highlighted text with the
                // value 1 for the whole last day. From 24 hours on, both use setDayTime in the
                // normal color.
                if (vo.topicType == 10) {
                    if (restHour < 24) {
                        if (restHour < 1) {
                            mSecTv.setTextColor(secSelColor);
                            mSecTv.setText(R.string.str_event_topic_sec_status5);
                        } else {
                            mSecTv.setTextColor(secNorColor);
                            String restStr = getResources().getString(R.string.str_event_topic_sec_status1, (int)restHour);
                            mSecTv.setText(restStr);
                        }
                    } else {
                        setDayTime(restDay2, secNorColor);
                    }
                } else {
                    if (restHour < 24) {
                        mSecTv.setTextColor(secSelColor);
                        String restStr = getResources().getString(R.string.str_event_topic_sec_status4, 1);
                        mSecTv.setText(restStr);
                    } else {
                        setDayTime(restDay2, secNorColor);
                    }
                }
            }
        }
        int postNum = 0;
        // A negative postNum is shown as 0.
        if (vo.postNum >= 0) {
            postNum = vo.postNum;
        }
        String joinStr = null;
        // Types 0 and 10 use the game text, 11 and 12 use the item's own suffix, and all other
        // types use the register text. Outside types 11 and 12, the join icon appears only when
        // postNum is above 0.
        if (vo.topicType == 0 ||
                vo.topicType == 10) {
            if (postNum > 0) {
                mJoinTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_event_topic_list_item_join, 0, 0, 0);
            } else {
                mJoinTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            joinStr = getResources().getString(R.string.str_event_topic_list_item_game, postNum);
        } else if (vo.topicType == 11 ||
              vo.topicType == 12) {
            // these topic types show their own h5 suffix text
            joinStr = vo.h5Suffix;
            // For type 12 with a non-empty suffix, the compound drawable already set on the join
            // text stays as it was.
            if (vo.topicType == 11 || TextUtils.isEmpty(joinStr)) {
                mJoinTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        } else {
            if (postNum > 0) {
                mJoinTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_event_topic_list_item_join, 0, 0, 0);
            } else {
                mJoinTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            joinStr = getResources().getString(R.string.str_event_topic_list_item_register, postNum);
        }
        mJoinTv.setText(joinStr);
    }

    @Override
    public void loadError(Drawable drawable, int tag) {
        loadResult(null, tag);
    }

    @Override
    public void loadPlaceholder(Drawable drawable, int tag) {
        loadResult(null, tag);
    }

    /**
     * The tag is ignored because this view loads a single image, the banner.
     */
    @Override
    public void loadResult(Drawable drawable, int tag) {
        setBanner(drawable);
    }

    /**
     * colorStr takes the forms that Color.parseColor accepts, such as #RRGGBB.
     */
    public void setJoinTvColor(String colorStr) {
        if (mJoinTv != null) {
            try {
                mJoinTv.setTextColor(Color.parseColor(colorStr));
            } catch (Exception e){
                // an invalid color string is ignored
            }
        }
    }

    public void hideTopLine() {
        ViewUtils.setViewGone(mLine);
    }

    public void hideBottomLine() {
        ViewUtils.setViewGone(mBottomLine);
    }

    /**
     * Undoes hideBottomLine.
     */
    public void showBottomLine() {
        ViewUtils.setViewVisible(mBottomLine);
    }

}
