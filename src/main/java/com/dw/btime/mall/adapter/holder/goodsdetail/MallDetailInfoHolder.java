/*
 * Binds the goods information block of a goods detail page: title, description, side note,
 * promotional and original price, sales volume, up to three selling points, a coupon button and a
 * row of sale tags. setInfo drives everything from a MallDetailGoodsInfoItem and records hasBelt
 * first, because both the coupon/tag choice and the seckill-ended check read it. Prices pass
 * through setPrice, which also toggles the extra price row, the sales volume and the top padding
 * via isSecKillEnded. updatePriceProTitle and setPrice are public, so callers can later refresh
 * the price title from a MallItemData or set ready-made price strings.
 */
package com.dw.btime.mall.adapter.holder.goodsdetail;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.mall.MallGoodsSaleTagList;
import com.dw.btime.dto.mall.MallItemData;
import com.dw.btime.dto.mall.SaleCartTipCell;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.MallGoodsDetailAdapter;
import com.dw.btime.mall.item.MallDetailGoodsInfoItem;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.core.utils.ArrayUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MallDetailInfoHolder extends BaseRecyclerHolder {

    private TextView titleText;
    private TextView descText;
    private TextView sideDescText;
    private TextView oriPriceText;
    private TextView proPriceText;
    private TextView priceProTitleText;
    private TextView salesVolumeText;

    private View sideLayout;
    private View otherPriceLayout;
    private View uspLayout;

    private TextView usp01Text;
    private TextView usp02Text;
    private TextView usp03Text;

    private LinearLayout tagsLayout;

    /**
     * Copied from the item on each bind and read later by isSecKillEnded, and so by every setPrice
     * call, including calls from outside setInfo.
     */
    private boolean hasBelt = false;

    private TextView couponButton;

    private View rootView;

    /**
     * Tag padding and gap are converted from 6dp and 8dp once, in the constructor, and reused for
     * every tag width calculation.
     */
    private int tagPaddingPx;
    private int tagMarginPx;


    public MallDetailInfoHolder(View itemView) {
        super(itemView);
        rootView = findViewById(R.id.root_view);

        titleText = findViewById(R.id.tv_goods_title);
        descText = findViewById(R.id.tv_goods_des);

        sideDescText = findViewById(R.id.tv_side_des);
        sideLayout = findViewById(R.id.side_ll);

        oriPriceText = findViewById(R.id.ori_price_tv);
        proPriceText = findViewById(R.id.pro_price_tv);
        priceProTitleText = findViewById(R.id.pricePro_title);
        otherPriceLayout = findViewById(R.id.ll_other_price);

        salesVolumeText = findViewById(R.id.sales_volume);

        uspLayout = findViewById(R.id.mall_usp_ll);
        usp01Text = findViewById(R.id.usp_01);
        usp02Text = findViewById(R.id.usp_02);
        usp03Text = findViewById(R.id.usp_03);

        tagsLayout = findViewById(R.id.goods_info_tags);
        couponButton = findViewById(R.id.coupon_btn);

        tagPaddingPx = BTScreenUtils.dp2px(getContext(), 6);
        tagMarginPx = BTScreenUtils.dp2px(getContext(), 8);
    }

    public void setInfo(MallDetailGoodsInfoItem mallItemInfo, MallGoodsDetailAdapter.OnGoodsDetailItemViewClickListener listener, String uTTag){
        if (mallItemInfo == null) {
            return;
        }

        hasBelt = mallItemInfo.hasBelt;

        // During a seckill the seckill price title replaces the normal one, and an empty result
        // hides the title view.
        String priceProTitle = mallItemInfo.isSecKilling ? mallItemInfo.secKillPriceTitle : mallItemInfo.priceProTitle;
        if (!TextUtils.isEmpty(priceProTitle)) {
            priceProTitleText.setText(priceProTitle);
            DWViewUtils.setViewVisible(priceProTitleText);
        } else {
            DWViewUtils.setViewGone(priceProTitleText);
        }

        DWViewUtils.setTextView(titleText, mallItemInfo.title);
        // The description shows only for the custom type and only when non-empty. Otherwise it is
        // cleared, so a reused view keeps no old text.
        if (!TextUtils.isEmpty(mallItemInfo.des) && isCustomType(mallItemInfo.custom)){
            descText.setText(mallItemInfo.des);
            DWViewUtils.setViewVisible(descText);
        } else {
            descText.setText("");
            DWViewUtils.setViewGone(descText);
        }

        if (!TextUtils.isEmpty(mallItemInfo.sideDes)) {
            sideDescText.setText(mallItemInfo.sideDes);
            DWViewUtils.setViewVisible(sideLayout);
        } else {
            sideDescText.setText("");
            DWViewUtils.setViewGone(sideLayout);
        }

        updateSaleVolume(getContext(), mallItemInfo);

        updateUspPoints(mallItemInfo);

        // With a belt, both the coupon button and the tag row are hidden. Otherwise the coupon is
        // bound first, because its result decides the width left for tags and how an empty tag row
        // is hidden.
        if (hasBelt) {
            DWViewUtils.setViewGone(couponButton);
            DWViewUtils.setViewGone(tagsLayout);
        } else {
            boolean hasCoupon = updateCoupon(mallItemInfo, listener, uTTag);
            updateSaleTags(mallItemInfo.saleTagList, hasCoupon);
        }

        // Runs last, so its updatePriceVisibility sees the hasBelt value set for this item.
        updatePrice(mallItemInfo);
    }

    public void updatePriceProTitle(MallItemData itemData, boolean hasSecKill) {
        if (itemData == null) {
            return;
        }

        String priceProTitle = itemData.getPriceProTitle();
        Date seckillStart = null;
        // The seckill title and start time are taken only when a seckill is flagged and its data
        // exists. Otherwise seckillStart stays null and isSecKillEnded falls back to hasBelt.
        if (hasSecKill && itemData.getSecData() != null) {
            priceProTitle = itemData.getSecData().getSecKillPriceTitle();
            seckillStart = itemData.getSecData().getSeckillStart();
        }
        if (!TextUtils.isEmpty(priceProTitle) && !isSecKillEnded(seckillStart)) {
            priceProTitleText.setText(priceProTitle);
            DWViewUtils.setViewVisible(priceProTitleText);
        } else {
            DWViewUtils.setViewGone(priceProTitleText);
        }
    }

    private void setPriceRange(Long price, Long maxV, Long minV, Date seckillStart) {
        // MallUtils.setPrice returns an array read as index 0 for the promotional string and index
        // 1 for the original string.
        String[] priceV = MallUtils.setPrice(getContext(), true, price,
                maxV, minV);
        setPrice(priceV[0], priceV[1], seckillStart);
    }

    public void setPrice(String proStr, String oriStr, Date seckillStart) {
        if (!TextUtils.isEmpty(proStr)) {
            proPriceText.setText(proStr);
            MallUtils.setMallPriceSize(proPriceText, proStr, 0.69f);
            DWViewUtils.setViewVisible(proPriceText);
        } else {
            proPriceText.setText("");
            DWViewUtils.setViewGone(proPriceText);
        }
        if (!TextUtils.isEmpty(oriStr)) {
            oriPriceText.setText(oriStr);
            DWViewUtils.setViewVisible(oriPriceText);
        } else {
            oriPriceText.setText("");
            DWViewUtils.setViewGone(oriPriceText);
        }
        // setFlags replaces all paint flags with anti-alias plus strike-through, so the original
        // price is always drawn struck out.
        if (oriPriceText != null) {
            oriPriceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG
                    | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        updatePriceVisibility(seckillStart);
    }

    private void updatePrice(MallDetailGoodsInfoItem mallItemInfo) {
        // A preformatted promotional string wins. Otherwise the range comes from sale prices
        // during a seckill and from promotional prices outside one.
        if (!TextUtils.isEmpty(mallItemInfo.priceProStr)) {
            setPrice(mallItemInfo.priceProStr, mallItemInfo.oriPriceStr, mallItemInfo.seckillStart);
        } else if (mallItemInfo.isSecKilling) {
            long min = mallItemInfo.minSalePrice;
            long max = mallItemInfo.maxSalePrice;
            // A negative bound means there is no range: max falls back to the single price and a
            // negative min becomes null. For example, min -1, max 500 and salePrice 300 pass max
            // 300 and a null min to setPriceRange.
            if (min < 0 || max < 0) {
                max = mallItemInfo.salePrice;
            }
            setPriceRange(mallItemInfo.price, max < 0 ? null : max, min < 0 ? null : min, mallItemInfo.seckillStart);
        } else {
            long min = mallItemInfo.minPricePro;
            long max = mallItemInfo.maxPricePro;
            if (min < 0 || max < 0) {
                max = mallItemInfo.pricePro;
            }
            setPriceRange(mallItemInfo.price, max < 0 ? null : max, min < 0 ? null : min, mallItemInfo.seckillStart);
        }
    }

    private void updatePriceVisibility(Date seckillStart) {
        // When ended, the extra price row and the sales volume are hidden and the top padding
        // drops to 0. Otherwise both show and the top padding is 10dp. Left, right and bottom
        // padding are kept.
        if (isSecKillEnded(seckillStart)) {
            DWViewUtils.setViewGone(otherPriceLayout);
            DWViewUtils.setViewGone(salesVolumeText);
            rootView.setPadding(rootView.getPaddingLeft(), 0, rootView.getPaddingRight(), rootView.getPaddingBottom());
        } else {
            DWViewUtils.setViewVisible(otherPriceLayout);
            DWViewUtils.setViewVisible(salesVolumeText);
            rootView.setPadding(rootView.getPaddingLeft(), BTScreenUtils.dp2px(getContext(), 10), rootView.getPaddingRight(), rootView.getPaddingBottom());
        }
    }

    private boolean isSecKillEnded(Date seckillStart) {
        // Without a start time the result equals hasBelt. With one, hasBelt must hold and
        // MallMgr's countdown to that start must be 0 or below, so with no belt the result is
        // always false.
        if (seckillStart == null) {
            return hasBelt;
        }
        long secStamp = MallMgr.getInstance().getCountdownTime(seckillStart.getTime());
        return hasBelt && secStamp <= 0;
    }

    private void updateSaleVolume(Context context, MallDetailGoodsInfoItem item) {
        if (item == null) {
            return;
        }
        String vol = "";
        // For custom goods, under 50 sales the side description stands in with its line breaks
        // removed, 50 to 4999 uses the plain volume string, and 5000 or more uses
        // formatSaleVolume. Other goods always go through formatSaleVolume, which gives empty text
        // under 5000.
        if (isCustomType(item.custom)){
            int num = item.saleVolume;
            if (num < 50) {
                if (!TextUtils.isEmpty(item.sideDes)) {
                    vol = item.sideDes;
                    if (!TextUtils.isEmpty(vol)) {
                        vol = vol.replace("\n", "");
                    }
                }
            } else if (num < 5000) {
                vol = context.getString(R.string.str_mall_goods_detail_volume, num);
            } else {
                vol = formatSaleVolume(context, num);
            }
        } else {
            vol = formatSaleVolume(context, item.saleVolume);
        }
        salesVolumeText.setText(vol);
    }

    private String formatSaleVolume(Context context, int saleVolume) {
        String vol = "";
        // Under 5000 the text is empty and 5000 to 9999 uses the plain count. From 10000 the count
        // is divided by 10000 and formatted with one of three precision resources.
        if (saleVolume < 5000) {
            vol = "";
        } else if (saleVolume < 10000) {
            vol = context.getString(R.string.str_mall_goods_detail_volume, saleVolume);
        } else {
            int str_mall_price = R.string.str_mall_price_only_precision_zero;
            // The resource is picked by how the count divides. 20000 uses the zero resource with
            // 2.0f, and 12000 uses the one resource with 1.2f. 10060 uses the two resource with
            // 1.006f. 10030 is neither a multiple of 1000 nor above 10050, so it falls back to the
            // zero resource with 1.003f.
            if (saleVolume % 10000 == 0) {
                str_mall_price = R.string.str_mall_price_only_precision_zero;
            } else if (saleVolume % 1000 == 0) {
                str_mall_price = R.string.str_mall_price_only_precision_one;
            } else if (saleVolume > 10050) {
                str_mall_price = R.string.str_mall_price_only_precision_two;
            } else {
                str_mall_price = R.string.str_mall_price_only_precision_zero;
            }
            String volStr = context.getResources().getString(str_mall_price, saleVolume / 10000f);
            vol = context.getString(R.string.str_mall_goods_detail_volume_wan, volStr);
        }
        return vol;
    }

    private void updateUspPoints(MallDetailGoodsInfoItem mallItemInfo) {
        if (mallItemInfo == null) {
            return;
        }

        List<String> uspPoints = mallItemInfo.textSellPoints;
        // Custom goods never show selling points. Otherwise the points fill the slots from the
        // last one: one point uses usp03 only, two use usp02 and usp03, and three or more fill all
        // three slots, ignoring anything past the third.
        if (isCustomType(mallItemInfo.custom)) {
            DWViewUtils.setViewGone(uspLayout);
        } else if (uspPoints != null && !uspPoints.isEmpty()){
            DWViewUtils.setViewVisible(uspLayout);
            if (uspPoints.size() == 1) {
                DWViewUtils.setViewGone(usp01Text);
                DWViewUtils.setViewGone(usp02Text);
                usp03Text.setText(uspPoints.get(0));
            } else if (uspPoints.size() == 2) {
                DWViewUtils.setViewGone(usp01Text);
                DWViewUtils.setViewVisible(usp02Text);
                usp02Text.setText(uspPoints.get(0));
                usp03Text.setText(uspPoints.get(1));
            } else {
                DWViewUtils.setViewVisible(usp01Text);
                DWViewUtils.setViewVisible(usp02Text);
                usp01Text.setText(uspPoints.get(0));
                usp02Text.setText(uspPoints.get(1));
                usp03Text.setText(uspPoints.get(2));
            }
        } else {
            DWViewUtils.setViewGone(uspLayout);
        }
    }

    private boolean updateCoupon(MallDetailGoodsInfoItem item, MallGoodsDetailAdapter.OnGoodsDetailItemViewClickListener listener, String uTTag) {
        if (item == null) {
            DWViewUtils.setViewGone(couponButton);
            return false;
        }
        List<SaleCartTipCell> cells = item.cells;
        if (ArrayUtils.isEmpty(cells)) {
            DWViewUtils.setViewGone(couponButton);
            return false;
        }
        int len = cells.size();
        // Cells are scanned in order, and a null type counts as -1. Type 3 sets mode 1 and stops
        // the scan. Types 1, 2 and 4 set mode 2 but keep scanning, so a later type 3 can still
        // win. Null cells and other types leave the mode unchanged.
        int couponType = 3;// 1 领券，2 查看活动，3 不展示
        for (int i=0; i<len; i++) {
            SaleCartTipCell saleCartTipCell = cells.get(i);
            if (saleCartTipCell == null) {
                continue;
            }
            int type = saleCartTipCell.getType() == null ? -1 : saleCartTipCell.getType();
            if (type == 3) {
                couponType = 1;
                break; // 只要有领券，就直接展示
            } else if (type == 1 || type == 2 || type == 4) {
                couponType = 2;
            }
        }
        if (couponType == 1) {
            couponButton.setText(R.string.str_mall_base_info_get_coupon);
            DWViewUtils.setViewVisible(couponButton);
        } else if (couponType == 2) {
            couponButton.setText(R.string.str_mall_goods_detail_info_coupon_look_up);
            DWViewUtils.setViewVisible(couponButton);
        } else {
            DWViewUtils.setViewGone(couponButton);
        }
        // The listener is reattached on each bind with that bind's mode, and mode 3 still gets a
        // listener even though the button is hidden.
        final int couponType1 = couponType;
        couponButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCouponClick(couponType1);
            }
        });
        // The exposure item type follows the mode: 1 maps to coupon, 2 to marketing and 3 to look.
        String itemType;
        if (couponType == 1) {
            itemType = "coupon";
        } else if (couponType == 2) {
            itemType = "marketing";
        } else {
            itemType = "look";
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("itemType", itemType);
        AliAnalytics.instance.monitorMallView(couponButton, uTTag, null, params);
        // True only when the button is shown, which tells updateSaleTags to reserve the button's
        // width.
        return couponType != 3;
    }

    private void updateSaleTags(List<MallGoodsSaleTagList> saleTagList, boolean hasCoupon) {
        if (saleTagList == null || saleTagList.isEmpty()) {// 标签为空
            // INVISIBLE still takes its layout space while GONE does not, so an empty tag row
            // keeps its room only when a coupon button is shown.
            if (hasCoupon) {
                DWViewUtils.setViewInVisible(tagsLayout);
            } else {
                DWViewUtils.setViewGone(tagsLayout);
            }
            return;
        }
        DWViewUtils.setViewVisible(tagsLayout);
        // Reuse needs the same count and the same titles, so the views already shown are kept
        // only for an identical list.
        if (tagsLayout.getChildCount() == saleTagList.size() && sameTagTitles(saleTagList)) { // 界面上已有标签数量和即将展示的数量一样
            return;
        }
        // The available width is the screen width less 16dp on each side, reduced further by the
        // coupon button's width and margin when the button shows.
        int targetWidth = BTScreenUtils.getScreenWidth(getContext()) - BTScreenUtils.dp2px(getContext(), 16) * 2;
        // 若是有优惠券，要减去优惠券大小和外边距
        if (hasCoupon) {
            targetWidth -= getContext().getResources().getDimensionPixelOffset(R.dimen.mall_goods_detail_coupon_btn_width)
                    + getContext().getResources().getDimensionPixelOffset(R.dimen.mall_goods_detail_coupon_btn_margin);
        }
        // Old tags are removed before rebuilding, and stopping early below keeps the tags already
        // added.
        tagsLayout.removeAllViews();
        boolean hasTag = false;
        for (int i=0; i<saleTagList.size(); i++) {
            // Stops once a tag has not fitted, since addSaleTagView then returns 0. Null and empty
            // titles are skipped without taking space or a left margin.
            if (targetWidth <= 0) {
                return;
            }
            MallGoodsSaleTagList saleTag = saleTagList.get(i);
            if (saleTag == null) {
                continue;
            }
            String title = saleTag.getTitle();
            if (TextUtils.isEmpty(title)) {
                continue;
            }
            targetWidth = addSaleTagView(title, hasTag, targetWidth);
            hasTag = true;
        }
    }

    /**
     * Called only after the child count has matched the list size, so getChildAt stays in range. A
     * null tag or any non-TextView child makes the lists count as different.
     */
    private boolean sameTagTitles(List<MallGoodsSaleTagList> saleTagList) {
        for (int i = 0; i < saleTagList.size(); i++) {
            View child = tagsLayout.getChildAt(i);
            MallGoodsSaleTagList saleTag = saleTagList.get(i);
            if (!(child instanceof TextView) || saleTag == null
                    || !TextUtils.equals(((TextView) child).getText(), saleTag.getTitle())) {
                return false;
            }
        }
        return true;
    }

    private int addSaleTagView(String title, boolean addLeftMargin, int leftWidth) {
        TextView text = new TextView(getContext());
        text.setText(title);
        text.setTextColor(getResources().getColor(R.color.price_color));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.setGravity(Gravity.CENTER);
        text.setPadding(tagPaddingPx, 0, tagPaddingPx, 0);
        text.setBackground(getResources().getDrawable(R.drawable.mall_goods_detail_info_tag_bg));
        text.setIncludeFontPadding(false);
        // 判断剩余位置是否足够添加该标签
        float paintTextW = text.getPaint().measureText(title);
        // The width needed is the measured text plus padding on both sides, plus the gap unless it
        // is the first tag. For example, with 12px padding and a 16px gap, 60px of text needs
        // 100px, leaving 200 of 300.
        int allTagWidth = (int) paintTextW + tagPaddingPx * 2 + (addLeftMargin ? tagMarginPx : 0);
        // A tag that does not fit is not added at all, and returning 0 ends the caller's loop.
        if (allTagWidth > leftWidth) { // 无法放下，返回0，相当再循环无意义
            return 0;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        layoutParams.setMarginStart(addLeftMargin ? tagMarginPx : 0);
        tagsLayout.addView(text, layoutParams);
        return leftWidth - allTagWidth;
    }

    /**
     * Only the value 8 counts as the custom type.
     */
    private boolean isCustomType(int custom) {
        return custom == 8;
    }
}
