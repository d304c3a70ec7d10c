package com.dw.btime.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.core.imageloader.request.target.ITarget;

/**
 * Row of one relative in a view range list: avatar, name and a tick when selected. Collapsed
 * rows show nothing and take no room.
 */
public class ActRangeRelativeItemView extends LinearLayout implements ITarget<Drawable> {

    private final boolean mInEditPage;
    private final ImageView mAvatarIv;
    private final TextView mTitleTv;
    private final ImageView mCheckIv;
    private boolean mIsMan;

    public ActRangeRelativeItemView(Context context, boolean inEditPage) {
        super(context);
        mInEditPage = inEditPage;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(16);
        setPadding(inEditPage ? padding : dp(32), dp(8), padding, dp(8));
        mAvatarIv = new ImageView(context);
        mAvatarIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mAvatarIv, new LayoutParams(dp(36), dp(36)));
        mTitleTv = new TextView(context);
        mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTitleTv.setPadding(dp(12), 0, dp(12), 0);
        addView(mTitleTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mCheckIv = new ImageView(context);
        addView(mCheckIv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * @param inEditPage   true on the page that edits a group: every row shows its tick box
     * @param showAll      true when every relative of the baby is listed, not only the members
     */
    public void setInfo(ActRangeRelativeItem item, boolean inEditPage, boolean showAll) {
        if (item == null) {
            return;
        }
        mIsMan = item.isMan;
        int visibility = item.expanded ? VISIBLE : GONE;
        mAvatarIv.setVisibility(visibility);
        mTitleTv.setVisibility(visibility);
        mCheckIv.setVisibility(visibility);
        setPadding(getPaddingLeft(), item.expanded ? dp(8) : 0, getPaddingRight(), item.expanded ? dp(8) : 0);
        mTitleTv.setText(item.title);
        if (item.selected) {
            mCheckIv.setImageResource(android.R.drawable.checkbox_on_background);
        } else {
            mCheckIv.setImageResource(android.R.drawable.checkbox_off_background);
        }
        // The owner always sees the activity: the tick is shown but can't be changed.
        mCheckIv.setAlpha(item.isOwner && !(inEditPage || mInEditPage) ? 0.4f : 1f);
    }

    /**
     * A null drawable falls back to the male or female default avatar.
     */
    public void setHeadIcon(Drawable drawable) {
        if (drawable != null) {
            mAvatarIv.setImageDrawable(drawable);
        } else if (mIsMan) {
            mAvatarIv.setImageResource(R.drawable.ic_relative_default_m);
        } else {
            mAvatarIv.setImageResource(R.drawable.ic_relative_default_f);
        }
    }

    @Override
    public void loadResult(Drawable result, int requestTag) {
        setHeadIcon(result);
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int requestTag) {
        setHeadIcon(null);
    }

    @Override
    public void loadError(Drawable error, int requestTag) {
        setHeadIcon(null);
    }
}
