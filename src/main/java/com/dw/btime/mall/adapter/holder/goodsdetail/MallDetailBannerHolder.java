/*
 * Binds the top banner of a goods detail page: a MallBannerView carousel with a numeric page
 * counter, a silence icon for the video page, a closable slogan bar and a ClothesComboView card.
 * setInfo stores the MallBannerItem that the page-selection and visibility callbacks read later,
 * so those callbacks rely on setInfo having run first. A page change updates the counter, the
 * silence icon and the combo card. Closing the slogan hides it and records the choice in MallSp.
 */
package com.dw.btime.mall.adapter.holder.goodsdetail;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallBannerItem;
import com.dw.btime.mall.mgr.MallSp;
import com.dw.btime.mall.view.MallBannerView;
import com.dw.core.utils.NetWorkUtils;

public class MallDetailBannerHolder extends BaseRecyclerHolder {

    public MallBannerView mBannerView;
    private ImageView silenceIcon;
    private MallBannerItem bannerItem;
    private View numIndicatorParent;
    private TextView currentNumText;
    private TextView totalNumText;

    private View sloganLayout;
    private TextView sloganText;
    private ClothesComboView comboView;
    /**
     * Set once the silence icon is tapped and never cleared for this holder, so the icon stays
     * hidden through later page changes and network checks.
     */
    private boolean silenceDismissed = false;

    public MallDetailBannerHolder(View itemView) {
        super(itemView);
        silenceIcon = (ImageView) findViewById(R.id.silence_iv);
        silenceIcon.setOnClickListener(v -> onSilenceClick(v));

        mBannerView = (MallBannerView) findViewById(R.id.view_banner);
        View view = findViewById(R.id.iv_shadow);
        // The shadow view is forced visible whatever the layout declares.
        view.setVisibility(View.VISIBLE);

        numIndicatorParent = findViewById(R.id.bottom_num_parent);
        currentNumText = (TextView) findViewById(R.id.tv_mall_banner_num_indicator_current);
        totalNumText = (TextView) findViewById(R.id.tv_mall_banner_num_indicator_total);

        mBannerView.setOnBannerSelectedListener(position -> onBannerSelected(position));
        // The banner view calls back here to recheck the silence icon with the same dismissed and
        // network rules used on page selection.
        mBannerView.setSilenceListener(() -> updateSilenceVisibility());

        sloganLayout = findViewById(R.id.slogan_ll);
        sloganText = (TextView) findViewById(R.id.slogan_tv);
        findViewById(R.id.slogan_close).setOnClickListener(v -> onSloganCloseClick(v));
        comboView = (ClothesComboView) findViewById(R.id.clothes_combo_cl);
    }

    private void onSilenceClick(View view) {
        if (mBannerView != null) {
            // Tapping turns the volume to 1 on the banner's own scale and hides the icon for good
            // through silenceDismissed.
            mBannerView.setVolume(1);
        }
        DWViewUtils.setViewGone(silenceIcon);
        silenceDismissed = true;
    }

    private void onBannerSelected(int position) {
        if (bannerItem.mBanners != null) {
            // A total of 0 is treated as unset and filled from the banner list size. For example,
            // 5 banners on the third page (position 2) show "3" and "5".
            if (bannerItem.totalImgCount == 0) {
                bannerItem.totalImgCount = bannerItem.mBanners.size();
            }
            currentNumText.setText(String.valueOf(position + 1));
            totalNumText.setText(String.valueOf(bannerItem.totalImgCount));

            // The silence icon appears only on the first page of a banner with video, and only if
            // the user has not dismissed it and the device is not on a mobile network.
            if (mBannerView != null && position == 0 && mBannerView.hasVideo()) {
                if (!silenceDismissed && !NetWorkUtils.isMobileNetwork(getContext())) {
                    DWViewUtils.setViewVisible(silenceIcon);
                } else {
                    DWViewUtils.setViewGone(silenceIcon);
                }
            } else {
                DWViewUtils.setViewGone(silenceIcon);
            }

        } else {
            DWViewUtils.setViewGone(silenceIcon);
        }

        // Runs even when there are no banners, so the combo card follows the page in every case.
        updateComboVisibility(position);
    }

    private void updateSilenceVisibility() {
        if (!silenceDismissed && !NetWorkUtils.isMobileNetwork(getContext())) {
            DWViewUtils.setViewVisible(silenceIcon);
        } else {
            DWViewUtils.setViewGone(silenceIcon);
        }
    }

    private void onSloganCloseClick(View view) {
        DWViewUtils.setViewGone(sloganLayout);
        // Stores the close so that MallSp.needGoodsDetailSlogan can keep the slogan hidden on
        // later binds.
        MallSp.getInstance().setGoodsDetailSloganClose();
    }

    public void setOnBannerClickListener(MallBannerView.OnBannerClickListener onBannerClickListener) {
        if (mBannerView != null) {
            mBannerView.setOnBannerClickListener(onBannerClickListener);
        }
    }

    public void setInfo(String uTTag, MallBannerItem mBannerItem) {
        if (mBannerItem == null) {
            return;
        }
        bannerItem = mBannerItem;
        mBannerView.setVisibility(View.VISIBLE);
        mBannerView.setViewpagerLoop(true);
        mBannerView.updateList(mBannerItem.mBanners, mBannerItem.videoData,3.2f);

        // With at least one banner the counter starts at "1" of totalImgCount. With no banners it
        // reads "1" and "1" and the indicator row is hidden.
        if (mBannerItem.mBanners != null && mBannerItem.mBanners.size() >= 1) {
            currentNumText.setText("1");
            totalNumText.setText(String.valueOf(mBannerItem.totalImgCount));
            //图片个数多于1时才显示indicator
            if (mBannerItem.totalImgCount > 1) {
                DWViewUtils.setViewVisible(numIndicatorParent);
            } else {
                DWViewUtils.setViewGone(numIndicatorParent);
            }
        } else {
            currentNumText.setText("1");
            totalNumText.setText("1");
            DWViewUtils.setViewGone(numIndicatorParent);
        }
        // The banner's own indicator, auto scroll and detail photo are turned off, leaving this
        // holder's numeric counter as the page indicator.
        mBannerView.setIndicatorVisibility(false);
        mBannerView.stopViewpagerAutoScroll();
        mBannerView.setDetailPhotoVisible(false);

        // A null comboItem makes ClothesComboView.setInfo return at once, and
        // updateComboVisibility then hides the card.
        comboView.setInfo(uTTag, mBannerItem.comboItem);

        // The slogan and the combo card never show together: a combo item suppresses the slogan
        // even when its text is set and it was never closed.
        if (!TextUtils.isEmpty(mBannerItem.sloganStr) && MallSp.getInstance().needGoodsDetailSlogan() &&
                mBannerItem.comboItem == null) {
            DWViewUtils.setViewVisible(sloganLayout);
            sloganText.setText(mBannerItem.sloganStr);
        } else {
            DWViewUtils.setViewGone(sloganLayout);
        }

        // Shows the combo card as for the first page, matching the counter's starting "1".
        updateComboVisibility(0);
    }

    /**
     * The combo card belongs to the first image page: page 0 without a video, page 1 when a video
     * takes page 0. With no combo item, the card is hidden.
     */
    private void updateComboVisibility(int position) {
        if (bannerItem.comboItem == null) {
            DWViewUtils.setViewGone(comboView);
            return;
        }
        if (TextUtils.isEmpty(bannerItem.videoData) && position == 0) {
            DWViewUtils.setViewVisible(comboView);
        } else if (!TextUtils.isEmpty(bannerItem.videoData) && position == 1) {
            DWViewUtils.setViewVisible(comboView);
        } else {
            DWViewUtils.setViewGone(comboView);
        }
    }
}
