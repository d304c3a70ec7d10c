/*
 * Renders one entry in the class notice and homework list. The layout is switched on type: 1 is a
 * notice, and any other value uses the homework branch. The caller's teacher flag picks between
 * the red-dot view and the received-count view. setInfo fills the author, time, content and media
 * thumbnail, and then the status widgets. Two inner image targets, returned by getAvatar and
 * getThumb, pass loaded drawables to setAvatar and setThumb. A null drawable falls back to a
 * default image.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.engine.BTEngine;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.ArrayUtils;

import java.util.Date;

public class LitClassNoticeItemView extends LinearLayout {
    private ImageView avatarView;
    private MonitorTextView nameView;
    private MonitorTextView timeView;
    private MonitorTextView contentView;
    private View photoZoneView;
    private ImageView thumbView;
    private ImageView redDotView;
    private ImageView flagView;
    private MonitorTextView receivedView;
    private MonitorTextView completeView;
    private MonitorTextView meView;
    private View remarkView;
    private BTRatingBar rateBar;
    private MonitorTextView rateDesView;

    public LitClassNoticeItemView(Context context) {
        super(context);
    }

    public LitClassNoticeItemView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public LitClassNoticeItemView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    /**
     * Finds every child once after inflation; setInfo and the setters need these references to be
     * set.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (ImageView) this.findViewById(R.id.avatar);
        nameView = (MonitorTextView) this.findViewById(R.id.name_tv);
        redDotView = (ImageView) this.findViewById(R.id.red_count);
        contentView = (MonitorTextView) this.findViewById(R.id.content_tv);
        timeView = (MonitorTextView) this.findViewById(R.id.time_tv);
        photoZoneView = this.findViewById(R.id.photo_zone);
        thumbView = (ImageView) this.findViewById(R.id.thumb);
        flagView = (ImageView) this.findViewById(R.id.flag_iv);
        receivedView = (MonitorTextView) this.findViewById(R.id.received_tv);
        completeView = (MonitorTextView) this.findViewById(R.id.complete_tv);
        meView = (MonitorTextView) this.findViewById(R.id.me_tv);
        remarkView = this.findViewById(R.id.remark_ll);
        rateBar = (BTRatingBar) this.findViewById(R.id.rate_bar);
        rateDesView = (MonitorTextView) this.findViewById(R.id.tv_rate_des);
    }

    /**
     * Binds a list entry. type 1 selects the notice layout and any other type the homework layout,
     * with type 3 also changing the empty-content text. teacher selects between the red-dot style
     * and the received-count style. A null item leaves the view unchanged.
     */
    public void setInfo(LitActivityItem litActivityItem, boolean teacher, int type) {
        if (litActivityItem != null) {
            if (litActivityItem.ownerId == BTEngine.singleton().getUserMgr().getUID()) {
                meView.setVisibility(View.VISIBLE);
            } else {
                meView.setVisibility(View.GONE);
            }

            // Unlike the member row, the avatar display size is always overwritten with this
            // list's dimensions, even if one was already set.
            if (litActivityItem.avatarItem != null) {
                litActivityItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.lit_class_notice_list_item_avatar_width);
                litActivityItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.lit_class_notice_list_item_avatar_height);
            }
            if (!TextUtils.isEmpty(litActivityItem.ownerName)) {
                nameView.setBTText(litActivityItem.ownerName);
            } else {
                nameView.setText("");
            }
            // createTime is treated as epoch milliseconds and converted to a relative time span.
            // An empty span clears the text so a reused row shows no old time.
            CharSequence timespan = ConfigCommonUtils.getTimeSpan(getContext(), new Date(litActivityItem.createTime));
            if (!TextUtils.isEmpty(timespan)) {
                timeView.setText(timespan);
            } else {
                timeView.setText("");
            }
            setContentText(litActivityItem, type);
            setMediaFlags(litActivityItem);

            // Both views are hidden before branching because only the homework teacher branch may
            // show them again, so a recycled row never keeps them from an earlier bind.
            completeView.setVisibility(View.GONE);
            remarkView.setVisibility(View.GONE);
            // Notice layout: teacher mode shows a red dot when notistatus is non-zero. Otherwise
            // the "received x/y" line is shown when allNum is positive.
            if (type == 1) {
                if (teacher) {
                    redDotView.setVisibility(litActivityItem.notistatus == 0 ? GONE : VISIBLE);
                    receivedView.setVisibility(View.GONE);
                } else {
                    redDotView.setVisibility(View.GONE);
                    if (litActivityItem.allNum > 0) {
                        receivedView.setVisibility(View.VISIBLE);
                        receivedView.setText(getResources().getString(R.string.str_lit_notice_received_format,
                                litActivityItem.receivedNum, litActivityItem.allNum));
                    } else {
                        receivedView.setVisibility(View.GONE);
                    }
                }
            } else {
                // Homework layout: teacher mode reads readStatus for the red dot, while the other
                // mode shows completion counts instead.
                if (teacher) {
                    redDotView.setVisibility(litActivityItem.readStatus == 0 ? GONE : VISIBLE);

                    // The "complete" label needs both an end time not yet passed, compared against
                    // the current clock in milliseconds, and completeStatus 1.
                    if (litActivityItem.endTime >= System.currentTimeMillis() ) {
                        if (litActivityItem.completeStatus == 1) {
                            completeView.setVisibility(View.VISIBLE);
                        }
                    }
                    receivedView.setVisibility(View.GONE);
                    // When there is remark data, the rating bar and its description are filled. A
                    // null rate gives zero stars and an empty description clears the text.
                    if (litActivityItem.remarkData != null) {
                        remarkView.setVisibility(View.VISIBLE);
                        if (litActivityItem.remarkData.getRate() != null) {
                            // intValue drops the fractional part, so the bar only ever shows whole
                            // stars from this value.
                            rateBar.setStar(litActivityItem.remarkData.getRate().intValue());
                        } else {
                            rateBar.setStar(0f);
                        }
                        if (!TextUtils.isEmpty(litActivityItem.remarkData.getRateDes())) {
                            rateDesView.setText(litActivityItem.remarkData.getRateDes());
                        } else {
                            rateDesView.setText("");
                        }
                    }
                } else {
                    redDotView.setVisibility(View.GONE);
                    if (litActivityItem.allNum > 0) {
                        receivedView.setVisibility(View.VISIBLE);
                        // submitType 1 uses the longer format with completed, total and remark
                        // counts. Any other value shows only completed out of total.
                        if (litActivityItem.submitType == 1) {
                            receivedView.setText(getResources().getString(R.string.str_lit_work_received_format,
                                    litActivityItem.completedNum, litActivityItem.allNum, litActivityItem.remarkNum, litActivityItem.completedNum));
                        } else {
                            receivedView.setText(getResources().getString(R.string.str_lit_work_received_format1,
                                    litActivityItem.completedNum, litActivityItem.allNum));
                        }
                    } else {
                        receivedView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Decides the thumbnail area. With no files, audio shows the audio background on a
     * fixed-colour thumb and no audio hides the area. With files, actType 1 shows the video flag,
     * otherwise audio shows the audio flag, and the area is always shown.
     */
    private void setMediaFlags(LitActivityItem litActivityItem) {
        if (litActivityItem == null)
            return;

        if (ArrayUtils.isEmpty(litActivityItem.fileItemList)) {
            if (litActivityItem.audioData != null) {
                flagView.setVisibility(VISIBLE);
                flagView.setImageResource(R.drawable.ic_lit_notice_list_audio_bg);
                thumbView.setImageDrawable(new ColorDrawable(0xFFF6F1EB));
                photoZoneView.setVisibility(VISIBLE);
            } else {
                photoZoneView.setVisibility(GONE);
            }
        } else{
            if (litActivityItem.actType == 1) {
                flagView.setVisibility(VISIBLE);
                flagView.setImageResource(R.drawable.ic_lit_notice_list_video_flag);
            } else {
                if (litActivityItem.audioData != null) {
                    flagView.setVisibility(VISIBLE);
                    flagView.setImageResource(R.drawable.ic_lit_notice_list_audio_flag);
                } else {
                    flagView.setVisibility(GONE);
                }
            }
            photoZoneView.setVisibility(VISIBLE);
        }
    }

    /**
     * Shows the description when present. If it is empty, type 1 and type 3 show a default
     * "published" line, and any other type hides the text view and clears it.
     */
    private void setContentText(LitActivityItem litActivityItem, int type) {
        if (litActivityItem == null)
            return;

        if (!TextUtils.isEmpty(litActivityItem.des)) {
            contentView.setVisibility(VISIBLE);
            contentView.setText(litActivityItem.des);
        } else {
            if (type == 1) {
                contentView.setVisibility(VISIBLE);
                contentView.setText(R.string.str_lit_home_notice_publish);
            } else if (type == 3) {
                contentView.setVisibility(VISIBLE);
                contentView.setText(R.string.str_lit_home_work_publish);
            } else {
                contentView.setVisibility(GONE);
                contentView.setText("");
            }
        }
    }

    /**
     * Image loader target for the author avatar. Only loadResult is overridden, and it forwards
     * the drawable to setAvatar on the outer view.
     */
    private SimpleITarget<Drawable> avatarTarget = new SimpleITarget<Drawable>(){

        @Override
        public void loadResult(Drawable result, int pos) {
            applyAvatar(result, pos);
        }

        private void applyAvatar(Drawable drawable, int pos) {
            setAvatar(drawable);
        }
    };

    /**
     * Image loader target for the media thumbnail, forwarding loaded drawables to setThumb.
     */
    private SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>(){
        @Override
        public void loadResult(Drawable result, int pos) {
            applyThumb(result, pos);
        }

        private void applyThumb(Drawable drawable, int pos) {
            setThumb(drawable);
        }
    };

    /**
     * Returns the same target object on every call, so the loader always writes into this view's
     * avatar.
     */
    public ITarget<Drawable> getAvatar() {
        return avatarTarget;
    }

    public ITarget<Drawable> getThumb() {
        return thumbTarget;
    }

    /**
     * A null drawable shows the relative default image rather than a blank avatar.
     */
    public void setAvatar(Drawable drawable) {
        if (avatarView == null)
            return;
        if (drawable == null) {
            avatarView.setImageResource(R.drawable.ic_relative_default_f);
        } else {
            avatarView.setImageDrawable(drawable);
        }
    }

    /**
     * A null drawable fills the thumb with the thumb_color resource drawable.
     */
    public void setThumb(Drawable drawable) {
        if (thumbView == null)
            return;
        if (drawable == null) {
            thumbView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        } else {
            thumbView.setImageDrawable(drawable);
        }
    }
}
