/*
 * Draws a section header with a title, an optional left icon and a right slot that shows either a
 * subtitle or a "more" label, never both. Padding comes from dimension resources, and the bottom
 * padding can be switched off.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;

public class TreasuryAlbumTitleView extends FrameLayout {
    private TextView titleView;
    private TextView moreView;
    private TextView subTitleView;
    /**
     * Kept as fields so showBottomPadding can put back the original top and bottom values.
     */
    int topPadding;
    int bottomPadding;

    public TreasuryAlbumTitleView(Context context) {
        this(context, null);
    }

    public TreasuryAlbumTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TreasuryAlbumTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_treasury_item_album_title, this, true);
        topPadding = context.getResources().getDimensionPixelOffset(R.dimen.treasury_album_title_padding_top);
        bottomPadding = context.getResources().getDimensionPixelOffset(R.dimen.treasury_album_title_padding_bottom);
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.treasury_album_title_padding_left_right);
        // Left and right use the same resource value; later padding changes keep whatever left and
        // right are set at that time.
        setPadding(padding, topPadding, padding, bottomPadding);
        titleView = findViewById(R.id.tv_treasury_album_title);
        moreView = findViewById(R.id.tv_treasury_album_more);
        subTitleView = findViewById(R.id.tv_treasury_album_sub_title);
    }

    public void showMore(boolean show) {
        // The subtitle is always hidden here, because the "more" label and the subtitle share the
        // right slot.
        IdeaViewUtils.setViewGone(subTitleView);
        if (show) {
            IdeaViewUtils.setViewVisible(moreView);
        } else {
            IdeaViewUtils.setViewGone(moreView);
        }
    }

    /**
     * A non-empty subtitle wins and showMore is ignored. A null or empty subtitle falls back to
     * showMore(showMore).
     */
    public void setRightPartView(boolean showMore, String subTitle) {
        if (!TextUtils.isEmpty(subTitle)) {
            IdeaViewUtils.setViewVisible(subTitleView);
            IdeaViewUtils.setViewGone(moreView);
            subTitleView.setText(subTitle);
        } else {
            showMore(showMore);
        }
    }

    public void showBottomPadding(boolean show) {
        if (show) {
            setPadding(getPaddingLeft(), topPadding, getPaddingRight(), bottomPadding);
        } else {
            setPadding(getPaddingLeft(), topPadding, getPaddingRight(), 0);
        }
    }

    /**
     * An iconResId of 0 removes any icon left from a previous call. Any other id is drawn at its
     * intrinsic size to the left of the text.
     */
    public void setTitle(String title, int iconResId) {
        titleView.setText(title);
        if (iconResId != 0) {
            Drawable drawable = getContext().getResources().getDrawable(iconResId);
            titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }
}
