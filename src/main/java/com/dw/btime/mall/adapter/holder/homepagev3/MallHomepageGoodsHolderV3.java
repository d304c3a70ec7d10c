/*
 * Binds one goods card in the mall home list: a square image or video area, an optional belt image
 * overlay, and name, price, description and tag texts. The constructor reads a remote show-type
 * switch once and derives every size from the helper's card width. That gives a square media area,
 * a belt image whose height and top offset are fixed ratios of the width, and a bottom text area
 * whose height depends on the switch. setInfo resets the card to its thumbnail, fills texts and
 * tags through MallUtils, and loads the image at the card width.
 */
package com.dw.btime.mall.adapter.holder.homepagev3;

import android.graphics.drawable.Drawable;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.btswitch.AIFSwitch;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.holder.MallBaseGoodsVideoHolder;
import com.dw.btime.mall.controller.helper.MallHomeHelper;
import com.dw.btime.mall.item.MallGoodsTagsItem;
import com.dw.btime.mall.item.MallHomeGoodsItem;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ViewUtils;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

public class MallHomepageGoodsHolderV3 extends MallBaseGoodsVideoHolder {

    /**
     * Width-to-height ratio of the belt image: a 300 px card gives 300 / 2.0117648 ≈ 149 px high.
     */
    private final float columnRatio = 2.0117648f;
    //show type switch off
    public static final float RATIO = 0.65267175f;
    //show type switch on
    public static final float RATIO_B = 0.60638297f;

    //show type switch off
    private final float heightRatio = 0.26335877f;
    //show type switch on
    private final float heightRatioWithType = 0.31560284f;

    /**
     * Belt image top offset as a fraction of the card width: a 300 px card gives 189 px.
     */
    private final float topMarginRatio = 0.6315789f;

    private int cartWidth;
    private int cartHeight;
    private ITarget<Drawable> thumbTarget;
    /**
     * Read once per holder, so a switch change affects only holders created afterwards.
     */
    private boolean showTypeSwitch;

    private MonitorTextView nameText;
    private MonitorTextView priceText;
    private MonitorTextView fullReductionText;
    private MonitorTextView saleOutText;
    private MonitorTextView descText;
    private ImageView beltImage;

    public MallHomepageGoodsHolderV3(View itemView) {
        super(itemView);
        showTypeSwitch = AIFSwitch.getInstance().getBoolean("mall_home_page_goods_show_type_switch_20201111", false, true);
        saleOutText = findViewById(R.id.tv_mall_good_sale_out);
        nameText = findViewById(R.id.tv_mall_home_good_name);
        descText = findViewById(R.id.tv_mall_home_good_desc);
        priceText = findViewById(R.id.tv_mall_home_good_price);
        fullReductionText = findViewById(R.id.tv_mall_home_good_full_reduction);
        beltImage = findViewById(R.id.mall_homepage_goods_belt);
        ImageView goodsOverlay = findViewById(R.id.goods_overlay);
        cartWidth = MallHomeHelper.getCartWidth(getContext());
        // Height of the belt image, also passed to the tags builder as its image size.
        cartHeight = (int) (cartWidth / columnRatio);
        int bottomHeight;
        if (showTypeSwitch) {
            bottomHeight = (int) (cartWidth * 1f / RATIO_B * heightRatioWithType);
        } else {
            bottomHeight = (int) (cartWidth * 1f / RATIO * heightRatio);
        }


        // The video container, image and overlay are all square at the card width, so they cover
        // each other exactly.
        setViewSize(surfaceContainer, cartWidth, cartWidth);
        setViewSize(mIvGood, cartWidth, cartWidth);
        setViewSize(goodsOverlay, cartWidth, cartWidth);

        // The cast expects the belt to sit in a FrameLayout, which is what makes topMargin place
        // it over the square image.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) beltImage.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = cartWidth;
            layoutParams.height = cartHeight;
            layoutParams.topMargin = (int) (cartWidth * topMarginRatio);
            beltImage.setLayoutParams(layoutParams);
        }
        View bottomView = findViewById(R.id.bottom_root);
        ViewGroup.LayoutParams bottomParams = bottomView.getLayoutParams();
        if (bottomParams != null) {
            bottomParams.height = bottomHeight;
            bottomView.setLayoutParams(bottomParams);
        }
        // Created after the views are sized, and bound to mIvGood.
        thumbTarget = MallUtils.createCommonTarget(mIvGood);
    }

    @Override
    public void initVideoView() {
        mIvGood = findViewById(R.id.iv_mall_home_good);
        surfaceContainer = findViewById(R.id.surface_container);
        videoView = findViewById(R.id.iv_mall_home_good_video);
        mTvGoodTag = findViewById(R.id.tv_mall_home_good_tag);
    }


    @Override
    public int getVideoWH() {
        return cartWidth;
    }

    public void setInfo(final MallHomeGoodsItem item) {
        if (item != null) {
            // Every bind starts from the thumbnail with video hidden, so a reused holder does not
            // keep the previous item's media state.
            changeThumbStatus(true);
            changeVideoStatus(false);
            // Zero or negative stock shows the sold-out label.
            if (item.quantity <= 0) {
                ViewUtils.setViewVisible(saleOutText);
            } else {
                ViewUtils.setViewGone(saleOutText);
            }
            DWViewUtils.setTextView(nameText, item.title);
            long price = item.pricePro;
            // pricePro is in hundredths: 12990 becomes 129.9, formatted with the pattern
            // getPriceFormatNoChar picks for that price, and the price range is then appended.
            String normalPrice = getResources().getString(MallUtils.getPriceFormatNoChar(price), price / 100f);
            CharSequence priceStr = MallUtils.addPriceRange(getContext(), normalPrice, item.priceRange);
            DWViewUtils.setTextView(priceText, priceStr);
            // The description view is shown only when the switch is on, matching the taller bottom
            // area computed in the constructor.
            DWViewUtils.setViewVisibleOrGone(descText, showTypeSwitch);
            MallGoodsTagsItem newTagsItem = new MallGoodsTagsItem.Builder()
                    .setData(item.tagList)
                    .setFullReductionTv(fullReductionText)
                    .setGoodTagImage(beltImage)
                    .setDescTv(descText)
                    .setGoodTagText(mTvGoodTag)
                    .setDescStr(item.des)
                    .setImageSize(cartWidth, cartHeight)
                    .build();
            // MallUtils decides which tag views, belt image and description to fill from the tag
            // list; its result is kept in showTag.
            showTag = MallUtils.addTags(getContext(), newTagsItem);
            FileItem fileItem = item.avatarItem;
            if (fileItem != null) {
                // Requested square at the card width to match the sized image view.
                fileItem.displayWidth = cartWidth;
                fileItem.displayHeight = cartWidth;
            }
            ImageLoaderUtil.loadImage(getContext(), fileItem, thumbTarget);
        }
    }

    /**
     * Leaves the view unchanged when it has no layout parameters yet.
     */
    private void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = width;
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
    }
}
