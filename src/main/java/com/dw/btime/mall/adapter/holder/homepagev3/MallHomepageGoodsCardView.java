/*
 * Custom card layout for one goods entry: a square thumbnail, an optional event label and a
 * category tag on a rounded background tinted with the item's tag color. onFinishInflate looks up
 * the child views, builds the tag background and image target and applies the helper's thumb size.
 * setInfo must come after inflation because it uses all of these. Binding also registers an
 * exposure monitor and a click handler that opens the item's inner link and logs the click.
 */
package com.dw.btime.mall.adapter.holder.homepagev3;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.holder.homepagev3.item.MallHomepageChildGoodsData;
import com.dw.btime.mall.controller.helper.MallHomeHelper;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;

public class MallHomepageGoodsCardView extends LinearLayout {
    private TextView eventText;
    private TextView categoryText;
    ImageView thumb;

    /**
     * Edge length in pixels, used both for the thumb layout and as the requested display size of
     * the image.
     */
    private int thumbSize;
    /**
     * One drawable per card, recolored on every bind and used as the category text's background.
     */
    private GradientDrawable tagBackground;
    private ITarget<Drawable> thumbTarget;

    public MallHomepageGoodsCardView(Context context) {
        super(context);
    }

    public MallHomepageGoodsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MallHomepageGoodsCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumb = findViewById(R.id.mall_home_page_z3_item_thumb);
        eventText = findViewById(R.id.mall_home_page_z3_item_event_tv);
        categoryText = findViewById(R.id.mall_home_page_z3_item_category_tv);
        thumbSize = getResources().getDimensionPixelSize(R.dimen.mall_home_page_cart_goods_thumb_size);
        tagBackground = new GradientDrawable();
        tagBackground.setCornerRadius(BTScreenUtils.dp2px(getContext(), 9));
        // Shape 0 is GradientDrawable's rectangle, so with the 9dp corner radius the tag becomes a
        // rounded rectangle.
        tagBackground.setShape(0);
        thumbTarget = MallUtils.createCommonTarget(thumb);
        // Replaces the dimension resource value read above with the size computed by the helper.
        resizeThumb(MallHomeHelper.getGoodsThumbSize(getContext()));
    }

    public void resizeThumb(int thumbSize) {
        this.thumbSize = thumbSize;
        // The layout parameters change only when the thumb's measured size differs from the new
        // size; before the first layout, width and height are 0, so any nonzero size is written.
        if (thumb != null && (thumb.getWidth() != thumbSize || thumb.getHeight() != thumbSize)) {
            ViewGroup.LayoutParams layoutParams = thumb.getLayoutParams();
            layoutParams.width = this.thumbSize;
            layoutParams.height = this.thumbSize;
        }
    }

    public void setInfo(final MallHomepageChildGoodsData data, final AliAnalytics mAliLog, final String mPageNameWithId, final boolean isSecond) {
        if (data != null) {
            // The event label is hidden when its text is empty, while its color still follows the
            // tag color.
            boolean showEvent = !TextUtils.isEmpty(data.event);
            DWViewUtils.setViewVisibleOrGone(eventText, showEvent);
            DWViewUtils.setTextView(eventText, data.event);
            DWViewUtils.setTextView(categoryText, data.category);
            eventText.setTextColor(data.tagColor);
            tagBackground.setColor(data.tagColor);
            categoryText.setBackground(tagBackground);
            // Sets the display size before loading so the image is requested at the thumb's edge
            // length; a null thumb is still passed to the loader.
            if (data.thumb != null) {
                data.thumb.displayWidth = thumbSize;
                data.thumb.displayHeight = thumbSize;
            }
            ImageLoaderUtil.loadImage(getContext(), data.thumb, thumbTarget);
            // The listener is replaced on every bind, so it always refers to the data of the
            // latest setInfo call.
            setOnClickListener(view -> onCardClick(data, mPageNameWithId, isSecond, view));
            mAliLog.monitorMallView(this, mPageNameWithId, data.logTrackInfo, MallUtils.getExtInfo(isSecond));
        }
    }

    /**
     * Opens the item's inner URL, then logs the click with the same track info used for exposure
     * monitoring.
     */
    private void onCardClick(MallHomepageChildGoodsData data, String mPageNameWithId, boolean isSecond, View view) {
        MallUtils.onQbb6Click(getContext(), data.innerUrl);
        AliAnalytics.logMallV3(mPageNameWithId, "Click", data.logTrackInfo, MallUtils.getExtInfo(isSecond));
    }

}
