/*
 * Binds one item of the pregnancy daily-news list into a recycler row, choosing between a
 * regular-article layout and an ad layout. setInfo copies the item's ad id, plan type and pid into
 * fields and shows or hides the title, suffix, read-count, read-status, ad-tag, close-button and
 * divider views to match. The close button, wired once in the constructor, later reports those
 * cached fields to whatever OnAdCloseListener was set. That means setAdCloseListener and setInfo
 * must both run before a close tap reaches anyone.
 */
package com.dw.btime.pregnant.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.adapter.holder.BaseRecyclerImgHolder;
import com.dw.btime.common.interfaces.OnAdCloseListener;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.pregnant.item.PregnantDailyNewsListItem;

import java.util.List;

public class PregnantDailyNewsHolder extends BaseRecyclerImgHolder {
    private ImageView thumbImage;
    private TextView contentTv;
    private TextView readTv;
    private TextView readStatusTv;
    private TextView adTagTv;
    private TextView suffixTv;
    private OnAdCloseListener adCloseListener;

    private ImageView bottomLineIv;
    private ImageView adCloseIv;

    /**
     * Public fields that setInfo fills on each non-null bind. A null bind leaves them holding the
     * previous item's values.
     */
    public List<AdTrackApi> adTrackApiList;
    public PregnantDailyNewsListItem dailyNewsListItem;
    /**
     * adId, planType and dailyNewsPid are cached at bind time so the close-button lambda can
     * report them without holding on to the item.
     */
    private long adId; // 广告id
    private int planType;
    private long dailyNewsPid;
    public PregnantDailyNewsHolder(View view) {
        super(view);
        thumbImage = (ImageView) view.findViewById(R.id.thumb);
        contentTv = (TextView) view.findViewById(R.id.content_tv);
        readTv = (TextView) view.findViewById(R.id.read_tv);
        readStatusTv = (TextView) view.findViewById(R.id.read_status_tv);
        adTagTv = (TextView) view.findViewById(R.id.ad_tag_tv);
        suffixTv = (TextView) view.findViewById(R.id.suffix_tv);
        bottomLineIv = (ImageView) view.findViewById(R.id.iv_bottom_line);
        adCloseIv = (ImageView) view.findViewById(R.id.ad_close_iv);
        // The lambda reads the fields when it is tapped, not when it is created, so it always
        // reports the most recent bind. A null bind resets only adId to 0; planType and
        // dailyNewsPid keep their earlier values.
        adCloseIv.setOnClickListener(view1 -> {
            if (adCloseListener != null) {
                adCloseListener.onAdClose(planType, dailyNewsPid, adId);
            }
        });
        // Hands the thumbnail view to the base holder's img field, which the base class uses for
        // this row's image.
        img = thumbImage;
    }

    @Override
    public void onFontChanged() {
    }

    public void setAdCloseListener(OnAdCloseListener listener) {
        adCloseListener = listener;
    }

    /**
     * Each branch sets the visibility of every view it touches, so a recycled row does not keep
     * state from its previous item. readStatusTv is hidden up front and only the unread-tracking
     * path turns it back on.
     */
    public void setInfo(PregnantDailyNewsListItem dailyNewsListItem, boolean isReading) {
        if(dailyNewsListItem != null) {
            this.dailyNewsListItem = dailyNewsListItem;
            adId = dailyNewsListItem.aid;
            planType = dailyNewsListItem.planType;
            dailyNewsPid = dailyNewsListItem.pid;
            adTrackApiList = dailyNewsListItem.adTrackApiListV2;
            this.logTrackInfo = dailyNewsListItem.logTrackInfoV2;
            contentTv.setText(dailyNewsListItem.title);
            readStatusTv.setVisibility(View.GONE);
            // The ad layout is used only when both aid > 0 and purpose == 1. For example, aid=5
            // with purpose=1 takes the ad branch, while aid=5 with purpose=2, or aid=0, gets the
            // regular layout with its suffix and read count.
            if (dailyNewsListItem.aid <= 0 || dailyNewsListItem.purpose != 1) {
                adTagTv.setVisibility(View.GONE);
                if (TextUtils.isEmpty(dailyNewsListItem.suffix)) {
                    suffixTv.setVisibility(View.GONE);
                } else {
                    suffixTv.setText(dailyNewsListItem.suffix);
                    suffixTv.setVisibility(View.VISIBLE);
                }
                IdeaViewUtils.setViewGone(adCloseIv);
                // With isReading, readTv always shows attendCountStr and the read flag is ignored.
                // Otherwise an item with read == 1 shows the read marker plus recoString, and an
                // unread item falls back to attendCountStr. Any empty string hides readTv and
                // clears its text.
                if (isReading) {
                    if (!TextUtils.isEmpty(dailyNewsListItem.attendCountStr)) {
                        readTv.setText(dailyNewsListItem.attendCountStr);
                        readTv.setVisibility(View.VISIBLE);
                    } else {
                        readTv.setText("");
                        readTv.setVisibility(View.GONE);
                    }
                } else {
                    if (dailyNewsListItem.read == 1) {
                        readStatusTv.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(dailyNewsListItem.recoString)) {
                            readTv.setText(dailyNewsListItem.recoString);
                            readTv.setVisibility(View.VISIBLE);
                        } else {
                            readTv.setText("");
                            readTv.setVisibility(View.GONE);
                        }
                    } else {
                        if (!TextUtils.isEmpty(dailyNewsListItem.attendCountStr)) {
                            readTv.setText(dailyNewsListItem.attendCountStr);
                            readTv.setVisibility(View.VISIBLE);
                        } else {
                            readTv.setText("");
                            readTv.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // In the ad layout, the suffix text moves into the ad tag instead of suffixTv. The
                // read count and suffix are hidden, and the close button is shown.
                if (TextUtils.isEmpty(dailyNewsListItem.suffix)) {
                    adTagTv.setVisibility(View.GONE);
                } else {
                    adTagTv.setText(dailyNewsListItem.suffix);
                    adTagTv.setVisibility(View.VISIBLE);
                }
                IdeaViewUtils.setViewVisible(adCloseIv);
                readTv.setVisibility(View.GONE);
                suffixTv.setVisibility(View.GONE);
            }
            // The last item in the list drops its bottom divider. Other items show it and reset
            // its drawable to the divider color.
            if (dailyNewsListItem.isLast) {
                bottomLineIv.setVisibility(View.GONE);
            } else {
                bottomLineIv.setVisibility(View.VISIBLE);
                bottomLineIv.setImageResource(R.color.divider);
            }
        } else {
            // A null item blanks the texts and hides the ad views. readTv is left visible with
            // empty text, and the bottom divider is not changed.
            readStatusTv.setVisibility(View.GONE);
            contentTv.setText("");
            readTv.setText("");
            adTagTv.setText("");
            adTagTv.setVisibility(View.GONE);
            readTv.setVisibility(View.VISIBLE);
            adCloseIv.setVisibility(View.GONE);
            suffixTv.setVisibility(View.GONE);
            adId = 0;
        }
    }

}
