/*
 * Shows one homework remark. setInfo fills the content, owner, relative time, star rating and
 * rating text from a RemarkInfoItem. The avatar arrives separately, because the view is itself the
 * image loader's Drawable target. Placeholder, error and result callbacks all go through
 * setAvatar, so anything but a loaded drawable shows the default avatar.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.core.imageloader.request.target.ITarget;

public class RemarkInfoView extends LinearLayout implements ITarget<Drawable>{
    private MonitorTextView contentView;
    private MonitorTextView ownerView;
    private MonitorTextView timeView;
    private ImageView avatarView;
    private BTRatingBar rateBar;
    private MonitorTextView rateDesView;
    /**
     * Needed by ConfigCommonUtils.getTimeSpan in setInfo.
     */
    private Context context;

    public RemarkInfoView(Context context) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.list_item_remark_info, this, true);
        contentView = (MonitorTextView)view.findViewById(R.id.tv_act_des);
        ownerView = (MonitorTextView)view.findViewById(R.id.tv_owner);
        timeView = (MonitorTextView)view.findViewById(R.id.tv_time);
        avatarView = (ImageView)view.findViewById(R.id.iv_avatar);
        rateBar = (BTRatingBar)view.findViewById(R.id.rb_remark);
        rateDesView = (MonitorTextView)view.findViewById(R.id.tv_rate_des);
    }

    /**
     * Only the content view is hidden when empty. Owner, time and rate description are written
     * only when non-empty; otherwise the view keeps the text it already shows, which matters when
     * a list reuses this view.
     */
    public void setInfo(RemarkInfoItem item) {
        if(item != null) {
            if(!TextUtils.isEmpty(item.content)) {
                contentView.setVisibility(VISIBLE);
                contentView.setBTText(item.content);
            } else {
                contentView.setVisibility(GONE);
            }

            if(!TextUtils.isEmpty(item.ownerName)) {
                ownerView.setBTText(item.ownerName);
            }
            // The shown time is derived from createTime, not updateTime.
            CharSequence time = ConfigCommonUtils.getTimeSpan(context, item.createTime);
            if(!TextUtils.isEmpty(time)) {
                timeView.setText(time);
            }
            rateBar.setStar(item.rate);
            // The bar only displays the rate; clicks are turned off so the rating cannot be
            // changed here.
            rateBar.setClickable(false);
            if(!TextUtils.isEmpty(item.rateDes)) {
                rateDesView.setText(item.rateDes);
            }
        }
    }

    /**
     * A null drawable falls back to the default avatar resource. The null check on avatarView
     * covers a layout in which iv_avatar was not found.
     */
    public void setAvatar(Drawable drawable){
        if(avatarView == null){
            return;
        }
        if(drawable == null){
            avatarView.setImageResource(R.drawable.ic_relative_default_f);
        }else {
            avatarView.setImageDrawable(drawable);
        }
    }

    /**
     * Placeholder and error both pass null, so the default avatar shows instead of the loader's
     * drawable.
     */
    @Override
    public void loadPlaceholder(Drawable placeholderDrawable, int loadFrom) {
        loadResult(null, loadFrom);
    }

    @Override
    public void loadError(Drawable errorDrawable, int loadFrom) {
        loadResult(null, loadFrom);
    }

    @Override
    public void loadResult(Drawable result, int loadFrom) {
        setAvatar(result);
    }
}
