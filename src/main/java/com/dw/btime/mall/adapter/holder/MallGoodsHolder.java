/*
 * Binds one product cell in a two-column mall grid. The constructor works out a square image size
 * from the screen width and applies it to the image, video container, overlay and tag views.
 * setInfo then fills in the name, price, tags, sold-out label and background style from a
 * MallHomeGoodsItem and starts an image load. The holder is itself the image-load target, so the
 * loader reports back through loadPlaceholder, loadError and loadResult, and each of these ends in
 * setThumbDrawable. getVideoWH gives the video base class the same square size.
 */
package com.dw.btime.mall.adapter.holder;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallGoodsTagsItem;
import com.dw.btime.mall.item.MallHomeGoodsItem;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ViewUtils;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

public class MallGoodsHolder extends MallBaseGoodsVideoHolder implements ITarget<Drawable> {
    private RelativeLayout rootLayout;
    private View helpLeftView;
    private View helpRightView;
    private MonitorTextView nameTv;
    private MonitorTextView descTv;
    private MonitorTextView priceTv;
    private MonitorTextView saleOutTv;
    private MonitorTextView fullReductionTv;
    private ImageView helpHeightIv;
    private ImageView tagIv;
    private int dpMargin;
    private ImageView overlayIv;

    public int mGoodImgWh;//图标的宽高

    public MallGoodsHolder(View itemView) {
        // Uses a 42 dp total horizontal margin when the caller gives none.
        this(itemView, 42);
    }

    public MallGoodsHolder(View itemView, int margin) {
        super(itemView);

        this.dpMargin = margin;
        rootLayout = itemView.findViewById(R.id.root);
        helpLeftView = itemView.findViewById(R.id.view_help_left);
        helpRightView = itemView.findViewById(R.id.view_help_right);
        tagIv = itemView.findViewById(R.id.mall_tag_iv);
        saleOutTv = itemView.findViewById(R.id.tv_mall_good_sale_out);
        nameTv = itemView.findViewById(R.id.tv_mall_home_good_name);
        descTv = itemView.findViewById(R.id.tv_mall_home_good_desc);
        priceTv = itemView.findViewById(R.id.tv_mall_home_good_price);
        fullReductionTv = itemView.findViewById(R.id.tv_mall_home_good_full_reduction);
        helpHeightIv = itemView.findViewById(R.id.iv_help_height);
        overlayIv = itemView.findViewById(R.id.goods_overlay);

        // Example: a 1080 px wide screen at density 3 turns 42 dp into 126 px, so each image is
        // (1080 - 126) / 2 = 477 px square; integer division drops any odd pixel.
        mGoodImgWh = (BTScreenUtils.getScreenWidth(getContext()) - BTScreenUtils.dp2px(getContext(), margin)) / 2;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) helpHeightIv.getLayoutParams();
        // The multiplication comes before the division so the ratio survives integer arithmetic:
        // 477 * 256 / 166 = 735 px, truncated.
        layoutParams.height = mGoodImgWh * 256 / 166;//按 166:256 的宽高比计算高度
        helpHeightIv.setLayoutParams(layoutParams);

        // The tag image spans the full image width at half its height, the same size setInfo
        // passes to the tags builder.
        ViewGroup.LayoutParams tagParams = tagIv.getLayoutParams();
        tagParams.width = mGoodImgWh;
        tagParams.height = mGoodImgWh / 2;
        tagIv.setLayoutParams(tagParams);

        // surfaceContainer and mIvGood are assigned in initVideoView, not above; setViewSize calls
        // getLayoutParams on them, so they must already be non-null here.
        setViewSize(surfaceContainer, mGoodImgWh, mGoodImgWh);
        setViewSize(mIvGood, mGoodImgWh, mGoodImgWh);
        setViewSize(overlayIv, mGoodImgWh, mGoodImgWh);
    }

    @Override
    protected void initVideoView() {
        mIvGood = (ImageView) findViewById(R.id.iv_mall_home_good);
        surfaceContainer = (AspectRatioFrameLayout) findViewById(R.id.surface_container);
        videoView = (TextureView) findViewById(R.id.iv_mall_home_good_video);
        mTvGoodTag = (MonitorTextView) findViewById(R.id.tv_mall_home_good_tag);
    }

    @Override
    public int getVideoWH() {
        return mGoodImgWh;
    }

    public void setInfo(MallHomeGoodsItem goodsItem) {
        // A null item leaves the cell exactly as it was last bound.
        if (goodsItem != null) {
            // Puts the base class back into thumbnail mode with video off, because a recycled
            // holder may still carry the previous item's state.
            changeThumbStatus(true);
            changeVideoStatus(false);

            // The first item gets the gradient background with the white overlay; every other item
            // gets a transparent background with the grey overlay.
            if (goodsItem.isFirst) {
                rootLayout.setBackgroundResource(R.drawable.bg_mall_home_goods_gradient);
                overlayIv.setImageResource(R.drawable.mall_homepage_goods_overlay_white);
            } else {
                rootLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                overlayIv.setImageResource(R.drawable.mall_homepage_goods_overlay_grey);
            }
            // Exactly one of the two helper views is visible, chosen by checkShowLeft.
            if (goodsItem.checkShowLeft) {
                ViewUtils.setViewVisible(helpLeftView);
                ViewUtils.setViewGone(helpRightView);
            } else {
                ViewUtils.setViewGone(helpLeftView);
                ViewUtils.setViewVisible(helpRightView);
            }
            // Zero or negative stock shows the sold-out label.
            if (goodsItem.quantity <= 0) {
                ViewUtils.setViewVisible(saleOutTv);
            } else {
                ViewUtils.setViewGone(saleOutTv);
            }
            String name = TextUtils.isEmpty(goodsItem.title) ? "" : goodsItem.title;
            nameTv.setBTText(name);

            String desc = TextUtils.isEmpty(goodsItem.des) ? "" : goodsItem.des;

            long showPrice = goodsItem.showPrice;
            // showPrice is in hundredths, so 1999 is formatted as 19.99; MallUtils picks the
            // format resource from the raw value.
            String priceText = getResources().getString(MallUtils.getPriceFormatNoChar(showPrice)
                    , showPrice / 100.0F);
            CharSequence priceShow = MallUtils.addPriceRange(getContext(), priceText, goodsItem.priceRange);
            // An empty result clears the text so a recycled cell shows no stale price.
            if (!TextUtils.isEmpty(priceShow)) {
                priceTv.setText(priceShow);
            } else {
                priceTv.setText("");
            }
            // The tag image, tag text, description and full-reduction text are all filled inside
            // MallUtils.addTags rather than here; its return value is kept in showTag for the base
            // class.
            MallGoodsTagsItem tagsItem = new MallGoodsTagsItem.Builder()
                    .setData(goodsItem.tagList)
                    .setFullReductionTv(fullReductionTv)
                    .setGoodTagImage(tagIv)
                    .setDescTv(descTv)
                    .setGoodTagText(mTvGoodTag)
                    .setDescStr(desc)
                    .setImageSize(mGoodImgWh, mGoodImgWh / 2)
                    .build();
            showTag = MallUtils.addTags(getContext(), tagsItem);

            FileItem mFileItem = goodsItem.avatarItem;
            // Recomputes the same width as mGoodImgWh from dpMargin, so the loader is asked for a
            // square of the displayed size.
            int imageWidth = (BTScreenUtils.getScreenWidth(getContext()) - BTScreenUtils.dp2px(getContext(), dpMargin)) / 2;
            if(mFileItem != null) {
                mFileItem.displayWidth = imageWidth;
                mFileItem.displayHeight = imageWidth;
            }

            // mFileItem may be null at this point; results come back through the ITarget callbacks
            // below.
            ImageLoaderUtil.loadImage(getContext(), mFileItem, this);
        }
    }

    private void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Views without layout params are left at their current size.
        if (layoutParams != null) {
            layoutParams.width = width;
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeholderDrawable, int position) {
        setThumbDrawable(null);
    }

    @Override
    public void loadError(Drawable errorDrawable, int position) {
        setThumbDrawable(null);
    }

    @Override
    public void loadResult(Drawable resource, int position) {
        setThumbDrawable(resource);
    }

    private void setThumbDrawable(Drawable thumbDrawable) {
        if (mIvGood == null) return;

        // A null drawable shows a plain R.color.thumb_color fill, so a recycled cell never keeps
        // the previous product's picture.
        if (thumbDrawable == null) {
            int bgId = R.color.thumb_color;
            mIvGood.setImageDrawable(new ColorDrawable(getResources().getColor(bgId)));
        } else {
            mIvGood.setImageDrawable(thumbDrawable);
        }
    }
}
