/*
 * Binds a live-stream card: a title, an optional tag with a colored outline, an optional live
 * status with an animated icon, and a cover image. The constructor decodes the icon once from a
 * drawable resource. It also builds one rounded, transparent GradientDrawable that every tag bind
 * restyles. setInfo sizes the cover to the holder's width at a fixed aspect ratio before loading
 * it, and registers the whole item view for exposure tracking.
 */
package com.dw.btime.mall.adapter.holder.homepagev3;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.holder.homepagev3.item.MallHomepageZ2Item;
import com.dw.btime.mall.controller.helper.MallHomeHelper;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.decoder.BTGifDecoder;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.UriUtils;

/**
 * 直播间
 */
public class MallHomepageZ2Holder extends MallBaseHomepageHolder {

    /**
     * Width divided by this gives the cover height: an itemWidth of 349 px gives (int)(349 /
     * 1.744898) = 200 px.
     */
    private final float aspectRatio = 1.744898F;
    private TextView titleView;
    private TextView tagView;
    private ImageView imageView;
    private GradientDrawable tagBackground;
    private ImageView liveTagIconView;
    private TextView liveStatusView;

    private ITarget<Drawable> imageTarget;

    public MallHomepageZ2Holder(View itemView, AliAnalytics mAliLog, String mPageNameWithId, boolean fromSecond) {
        super(itemView, mAliLog, mPageNameWithId, fromSecond);
        titleView = findViewById(R.id.mall_event_live_title);
        tagView = findViewById(R.id.mall_event_live_tag);
        imageView = findViewById(R.id.mall_event_live_pic);
        liveTagIconView = findViewById(R.id.mall_event_live_tag_iv);
        liveStatusView = findViewById(R.id.mall_event_live_tag_tv);
        // If decoding fails, the stack trace is printed and the icon keeps its previous drawable.
        try {
            Uri uri = UriUtils.getResIdUri(getResources(), R.drawable.mall_homepage_live_tag);
            if (uri != null) {
                liveTagIconView.setImageDrawable(BTGifDecoder.decode(uri));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // One drawable per holder is reused for the tag; setInfo only changes its 1 px stroke
        // color, and the corner radius is 2 dp converted to pixels.
        tagBackground = new GradientDrawable();
        tagBackground.setColor(Color.TRANSPARENT);
        tagBackground.setCornerRadius(BTScreenUtils.dp2px(getContext(), 2f));
        tagBackground.setShape(GradientDrawable.RECTANGLE);

        imageTarget = MallUtils.createCommonTarget(imageView);
    }

    @Override
    public void setInfo(BaseItem data) {
        if (data instanceof MallHomepageZ2Item) {
            MallHomepageZ2Item item = (MallHomepageZ2Item) data;
            DWViewUtils.setTextView(titleView, item.title);
            if (TextUtils.isEmpty(item.tag)) {
                DWViewUtils.setViewGone(tagView);
            } else {
                tagView.setText(item.tag);
                // Stroke and text both take tagColor, so the border and the label always match.
                tagBackground.setStroke(1, item.tagColor);
                tagView.setTextColor(item.tagColor);
                tagView.setBackground(tagBackground);
                DWViewUtils.setViewVisible(tagView);
            }
            // The status text and its icon are shown and hidden together.
            if (TextUtils.isEmpty(item.liveStatus)) {
                DWViewUtils.setViewGone(liveStatusView);
                DWViewUtils.setViewGone(liveTagIconView);
            } else {
                liveStatusView.setText(item.liveStatus);
                DWViewUtils.setViewVisible(liveStatusView);
                DWViewUtils.setViewVisible(liveTagIconView);
            }
            // The display size is written onto the item's own image object before loading, so
            // binding changes the item; isThumb is also cleared on it.
            if (item.img != null) {
                item.img.displayWidth = itemWidth;
                item.img.displayHeight = (int) (itemWidth * 1f / aspectRatio);
                item.img.isThumb = false;
                DWViewUtils.setViewVisible(imageView);
                ImageLoaderUtil.loadImage(getContext(), item.img, imageTarget);
            } else {
                // With no image, the view stays visible and the loader is given null for this
                // target.
                DWViewUtils.setViewVisible(imageView);
                ImageLoaderUtil.loadImage(getContext(), null, imageTarget);
            }
            mAliLog.monitorMallView(itemView, mPageNameWithId, item.logTrackInfoV2, MallUtils.getExtInfo(fromSecond));
        }
    }

    @Override
    protected int getItemViewHeight() {
        return MallHomeHelper.getShortCartHeight(getContext());
    }
}
