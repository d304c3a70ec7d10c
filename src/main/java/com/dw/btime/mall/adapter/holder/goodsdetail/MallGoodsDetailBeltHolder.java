/*
 * Binds the price belt on the goods detail page. It shows a price, a struck-through original
 * price, a row of tag chips and a coupon button, plus either a background and logo image or a
 * seckill panel with a countdown. setInfo stores the item, binds the coupon and tags, then picks
 * seckill mode when MallMgr gives a positive countdown for either the seckill start or end date;
 * otherwise it shows the images and the normal price. updateInfo replaces the seckill dates on the
 * stored item and re-runs that same choice, so it only acts after setInfo. Tag chips are green
 * before a seckill starts and red once it runs or when the chips are reused.
 */
package com.dw.btime.mall.adapter.holder.goodsdetail;

import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.CollectionUtils;
import com.dw.btime.dto.mall.SaleCartTipCell;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.MallGoodsDetailAdapter;
import com.dw.btime.mall.item.MallDetailBeltItem;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MallGoodsDetailBeltHolder extends BaseRecyclerHolder {
    /**
     * Item last passed to setInfo. updateInfo writes new seckill dates into it and rebinds from
     * it, so it stays null, and updateInfo does nothing, until setInfo gets a non-null item.
     */
    private MallDetailBeltItem beltItem;

    private View beltRoot;
    private TextView priceText;
    private TextView priceOriText;
    private LinearLayout tagsLayout;
    private ImageView bgImage;
    private ImageView logoImage;
    private TextView priceTitleText;

    //秒杀
    private View seckillParent;
    private TextView seckillTipText;
    private TextView seckillTime1Text;
    private View seckillTime2Layout;
    private TextView seckillHourText;
    private TextView seckillMinuteText;
    private TextView seckillSecondText;
    private TextView couponBtn;

    /**
     * Pixel sizes below are computed once per holder. They serve as image decode sizes and as the
     * width budget that decides how many tag chips fit.
     */
    private int logoWidthPx;
    private int screenWidthPx;
    private int logoHeightPx;
    private int beltHeightPx;
    private int tagPaddingPx;
    private int tagMarginPx;
    private int beltLeftPaddingPx;
    private int beltRightPaddingPx;

    private int couponBtnWidthPx;

    /**
     * Two days in milliseconds (172,800,000). An end countdown longer than this shows days and
     * hours; a shorter one shows an hour:minute:second clock.
     */
    private final long twoDayThresholdMs = 2 * 24 * 60 * 60 * 1000L;

    public MallGoodsDetailBeltHolder(View itemView) {
        super(itemView);
        this.beltRoot = findViewById(R.id.mall_belt_root);
        this.priceText = (TextView) findViewById(R.id.mall_belt_price);
        this.priceOriText = (TextView) findViewById(R.id.mall_belt_price_ori);
        this.tagsLayout = (LinearLayout) findViewById(R.id.mall_belt_tags);
        this.bgImage = (ImageView) findViewById(R.id.mall_belt_bg);
        this.logoImage = (ImageView) findViewById(R.id.mall_belt_logo);

        this.priceTitleText = (TextView) findViewById(R.id.belt_price_title);
        this.seckillParent = findViewById(R.id.belt_seck_parent);
        this.seckillTipText = (TextView) findViewById(R.id.belt_seck_tip);
        this.seckillTime1Text = (TextView) findViewById(R.id.belt_seck_time1);
        this.seckillTime2Layout = findViewById(R.id.belt_seck_time2);
        this.seckillHourText = (TextView) findViewById(R.id.belt_seck_hour);
        this.seckillMinuteText = (TextView) findViewById(R.id.belt_seck_minute);
        this.seckillSecondText = (TextView) findViewById(R.id.belt_seck_second);
        this.couponBtn = (TextView) findViewById(R.id.coupon_btn);

        // The anti-alias flag is set together with strike-through because setFlags replaces the
        // whole flag set.
        priceOriText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        logoWidthPx = getResources().getDimensionPixelSize(R.dimen.mall_goods_detail_new_belt_logo_width);
        screenWidthPx = BTScreenUtils.getScreenWidth(getContext());
        logoHeightPx = getResources().getDimensionPixelSize(R.dimen.mall_goods_detail_new_belt_logo_height);
        beltHeightPx = getResources().getDimensionPixelSize(R.dimen.mall_goods_detail_new_belt_height);
        tagPaddingPx = BTScreenUtils.dp2px(getContext(), 6);
        tagMarginPx = BTScreenUtils.dp2px(getContext(), 6);
        beltLeftPaddingPx = BTScreenUtils.dp2px(getContext(), 16);
        beltRightPaddingPx = BTScreenUtils.dp2px(getContext(), 10);

        couponBtnWidthPx = getResources().getDimensionPixelSize(R.dimen.mall_goods_detail_belt_coupon_btn_width);
    }


    /**
     * Coupon and tags are rebound on every call, whatever the mode. Seckill mode returns early, so
     * images and the normal price are bound only when neither seckill countdown is positive. If a
     * price string is present it is shown as given; otherwise the price is formatted from the
     * numeric fields. A null item is still stored, which turns later updateInfo calls into no-ops.
     */
    public void setInfo(MallDetailBeltItem item,
                        MallGoodsDetailAdapter.OnGoodsDetailItemViewClickListener listener,
                        String trackName) {
        this.beltItem = item;
        if (item == null) return;
        DWViewUtils.setTextView(priceTitleText, item.secKillPriceTitle);
        // 从MallDetailBeltItem对象中获取优惠券信息
        bindCoupon(item, listener, trackName);
        // 从MallDetailBeltItem对象中获取标签信息
        addTags(item.tags);

        // Seckill mode needs both dates; with either one missing, the belt falls back to images
        // and the normal price.
        if (item.seckillStart != null && item.seckillEnd != null) {
            MallMgr mallMgr = MallMgr.getInstance();
            long startCountdown = mallMgr.getCountdownTime(item.seckillStart.getTime());
            long endCountdown = mallMgr.getCountdownTime(item.seckillEnd.getTime());
            if (startCountdown > 0 || endCountdown > 0) {
                bindSeckill(item);
                bindSeckillPrice(item);
                return;
            }
        }
        bindBeltImages(item);
        if (!TextUtils.isEmpty(item.priceProStr)) {
            setPrice(item.priceProStr, item.oriPriceStr, item.seckillStart);
        } else {
            bindNormalPrice(item);
        }
    }

    /**
     * Unlike setInfo, this leaves the coupon and tags alone. Outside seckill it always uses
     * bindNormalPrice, which writes only when priceProStr is empty, so a string price already on
     * screen stays as it is.
     */
    public void updateInfo(Date seckillStart, Date seckillEnd) {
        if (beltItem == null) return;
        beltItem.seckillStart = seckillStart;
        beltItem.seckillEnd = seckillEnd;
        if (beltItem.seckillStart != null && beltItem.seckillEnd != null) {
            MallMgr mallMgr = MallMgr.getInstance();
            long startCountdown = mallMgr.getCountdownTime(beltItem.seckillStart.getTime());
            long endCountdown = mallMgr.getCountdownTime(beltItem.seckillEnd.getTime());
            if (startCountdown > 0 || endCountdown > 0) {
                bindSeckill(beltItem);
                bindSeckillPrice(beltItem);
                return;
            }
        }
        bindBeltImages(beltItem);
        bindNormalPrice(beltItem);
    }

    /**
     * While the seckill start countdown is positive, the passed prices are replaced by the item's
     * sale range. If either bound is negative, the maximum falls back to seckillPrice. Example:
     * minSalePrice -1, maxSalePrice -1, seckillPrice 990 gives min null and max 990.
     * MallUtils.setPrice returns the shown price at index 0 and the original price at index 1.
     */
    private void bindPrice(Long oriPrice, Long pricePro,
                           Long minPricePro, Date seckillStart) {
        if (seckillStart != null
                && MallMgr.getInstance().getCountdownTime(seckillStart.getTime()) > 0) {
            Long minSecPrice = beltItem.minSalePrice;
            Long maxSecPrice = beltItem.maxSalePrice;
            if (minSecPrice < 0 || maxSecPrice < 0) {
                //非sku的，或者没配置sku价格，用最大秒杀价格
                maxSecPrice = beltItem.seckillPrice;
            }

            // A negative price means unset and becomes null before formatting.
            minPricePro = minSecPrice < 0 ? null : minSecPrice;
            pricePro = maxSecPrice < 0 ? null : maxSecPrice;
        }
        String[] prices = MallUtils.setPrice(getContext(), true,
                oriPrice, pricePro, minPricePro);
        setPrice(prices[0], prices[1], seckillStart);
    }

    /**
     * Before a seckill starts, the original price is hidden even when priceInc is non-empty. After
     * the start date, or with no start date, it shows only when priceInc has text.
     */
    public void setPrice(String pricePro, String priceInc, Date seckillStart) {
        long countdownTime = seckillStart != null ? MallMgr.getInstance().getCountdownTime(
                seckillStart.getTime()) : 0;
        if (priceText != null) {
            if (!TextUtils.isEmpty(pricePro)) {
                priceText.setText(pricePro);
                MallUtils.setMallPriceSize(priceText, pricePro, 0.49f);

            } else {
                priceText.setText("");
            }
        }
        if (priceOriText != null) {
            if (countdownTime > 0) {
                priceOriText.setText("");
                DWViewUtils.setViewGone(priceOriText);
            } else if (!TextUtils.isEmpty(priceInc)) {
                priceOriText.setText(priceInc);
                DWViewUtils.setViewVisible(priceOriText);
            } else {
                priceOriText.setText("");
                DWViewUtils.setViewGone(priceOriText);
            }
        }
    }

    /**
     * An empty or null list makes the row INVISIBLE, so it keeps its space. Otherwise the width
     * budget is the screen width minus 16dp left, 10dp right, the coupon button and one 6dp
     * margin. Example: a 1080px screen at density 3 with a 200px button gives 1080-48-30-200-18 =
     * 784px. Each chip that fits is subtracted from this budget.
     */
    private void addTags(List<String> tags) {
        if (tags == null || tags.isEmpty()) {
            DWViewUtils.setViewInVisible(tagsLayout);
            return;
        }
        DWViewUtils.setViewVisible(tagsLayout);
        // The number of views and the tag texts are compared; the kept views are reset to red.
        if (isSameTags(tags)) {
            // 当前已经是传入的标签列表了，不用再添加
            setTagsStyle(false);
            return;
        }
        int remainWidth = screenWidthPx
                - beltLeftPaddingPx
                - beltRightPaddingPx
                - couponBtnWidthPx
                - tagMarginPx;
        // The old chips are dropped before rebuilding, so the layout holds only chips from this
        // list.
        tagsLayout.removeAllViews();
        boolean addTag = false;
        for (int i = 0; i < tags.size(); i++) {
            // A chip that did not fit returns a budget of 0, so the loop stops at the next tag.
            // Later, shorter tags are not tried.
            if (remainWidth <= 0) {
                return;
            }
            String tag = tags.get(i);
            // An empty tag uses no budget and leaves addTag unchanged, so the next real tag still
            // gets no leading margin.
            if (TextUtils.isEmpty(tag)) continue;
            int itemWidth = addTag(tag, addTag, remainWidth);
            remainWidth = itemWidth;
            addTag = true;
        }
    }

    /**
     * Matches only when the child count equals the list size and each child is a TextView with the
     * same text in the same order. A list with skipped or unfitting tags therefore never matches
     * and is rebuilt on every bind.
     */
    private boolean isSameTags(List<String> tags) {
        if (tagsLayout.getChildCount() != tags.size()) return false;
        for (int i = 0; i < tags.size(); i++) {
            View child = tagsLayout.getChildAt(i);
            if (!(child instanceof TextView)
                    || !TextUtils.equals(((TextView) child).getText(), tags.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Measures the chip before layout as text width plus left and right padding, plus a 6dp start
     * margin when an earlier chip was added (addTag true). If that exceeds remainWidth the chip is
     * not added and 0 is returned; otherwise it is appended and the reduced budget is returned.
     */
    private int addTag(String tag, boolean addTag, int remainWidth) {
        TextView tagText = new TextView(getContext());
        tagText.setText(tag);
        tagText.setTextColor(getResources().getColor(R.color.price_color));
        tagText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tagText.setGravity(Gravity.CENTER);
        tagText.setBackground(getResources().getDrawable(R.drawable.bg_mall_goods_detail_belt_tag_item_red));
        tagText.setPadding(tagPaddingPx, 0, tagPaddingPx, 0);
        tagText.setIncludeFontPadding(false);

        int marginWidth = addTag ? tagMarginPx : 0;
        int tagWidth = (int) tagText.getPaint().measureText(tag)
                + tagText.getPaddingLeft()
                + tagText.getPaddingRight()
                + marginWidth;
        if (tagWidth > remainWidth) {
            return 0;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMarginStart(marginWidth);
        tagsLayout.addView(tagText, params);
        return remainWidth - tagWidth;
    }

    /**
     * Restyles existing chips in place without rebuilding them; children that are not TextViews
     * are skipped.
     */
    private void setTagsStyle(boolean isGreen) {
        if (tagsLayout != null) {
            for (int i = 0; i < tagsLayout.getChildCount(); i++) {
                View childView = tagsLayout.getChildAt(i);
                if (childView instanceof TextView) {
                    if (isGreen) {
                        ((TextView) childView).setTextColor(getResources()
                                .getColor(R.color.mall_goods_detail_info_tag_text_color_green));
                        childView.setBackground(getResources()
                                .getDrawable(R.drawable.bg_mall_goods_detail_belt_tag_item_green));
                    } else {
                        ((TextView) childView).setTextColor(getResources()
                                .getColor(R.color.price_color));
                        childView.setBackground(getResources()
                                .getDrawable(R.drawable.bg_mall_goods_detail_belt_tag_item_red));
                    }
                }
            }
        }
    }

    /**
     * Callers invoke this only when one countdown is positive. A positive start countdown means
     * the seckill has not started; otherwise the end countdown drives the running state.
     */
    private void bindSeckill(MallDetailBeltItem item) {
        DWViewUtils.setViewGone(bgImage);
        DWViewUtils.setViewGone(logoImage);
        DWViewUtils.setViewVisible(seckillParent);
        MallMgr mallMgr = MallMgr.getInstance();
        Date seckillStart = item.seckillStart;
        Date seckillEnd = item.seckillEnd;
        long countdownTime = mallMgr.getCountdownTime(seckillStart.getTime());
        if (countdownTime > 0) {
            bindSeckillStartingSoon(seckillStart, countdownTime);
        } else {
            countdownTime = mallMgr.getCountdownTime(seckillEnd.getTime());
            if (countdownTime > 0) {
                bindSeckillBeforeEnd(countdownTime);
            }
        }
    }

    /**
     * Red running-seckill look: the price title is hidden and the tip uses 11sp. Only countdowns
     * over two days switch to the day format.
     */
    private void bindSeckillBeforeEnd(long countdownTime) {
        DWViewUtils.setViewGone(priceTitleText);
        beltRoot.setBackground(getResources().getDrawable(R.drawable.bg_mall_belt_red));
        seckillParent.setBackground(getResources().getDrawable(R.drawable.bg_mall_belt_logo_red));
        seckillTipText.setText(R.string.str_mall_belt_seckill_before_end);
        seckillTipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setTagsStyle(false);
        if (countdownTime > twoDayThresholdMs) {
            //秒杀结束倒计时 大于2天
            bindCountdownDays(countdownTime);
        } else {
            bindCountdownClock(countdownTime);
        }
    }

    /**
     * Example: 279,000,000 ms gives 3 days and (279,000,000-259,200,000)/3,600,000 = 5 hours. The
     * remaining 30 minutes are dropped.
     */
    private void bindCountdownDays(long countdownTime) {
        DWViewUtils.setViewGone(seckillTime2Layout);
        DWViewUtils.setViewVisible(seckillTime1Text);
        long dayCount = countdownTime / (24 * 60 * 60 * 1000L);
        long hourCount = (countdownTime - dayCount * 24 * 3600 * 1000L) / (60 * 60 * 1000L);
        String time = getResources().getString(R.string.str_mall_deckill_day_format,
                dayCount, hourCount);
        seckillTime1Text.setText(time);
    }

    private void bindCountdownClock(long countdownTime) {
        DWViewUtils.setViewGone(seckillTime1Text);
        DWViewUtils.setViewVisible(seckillTime2Layout);
        updateCountdownText(countdownTime);
    }

    /**
     * Green pre-start look with the price title shown. A start on the same calendar day as server
     * time gets a live clock; a later day shows its date and time.
     */
    private void bindSeckillStartingSoon(Date seckillStart, long countdownTime) {
        DWViewUtils.setViewVisible(priceTitleText);
        beltRoot.setBackgroundColor(getResources().getColor(R.color.mall_belt_green_bg));
        seckillParent.setBackground(getResources().getDrawable(R.drawable.bg_mall_belt_logo_green));
        setTagsStyle(true);
        if (TimeUtils.isTheSameDay(seckillStart.getTime(), MallMgr.getInstance().getCurrentServerTime())) {
            bindSeckillBeforeStart(countdownTime);
        } else {
            bindSeckillStartTime(seckillStart);
        }
    }

    /**
     * Tomorrow is detected by moving the start back one day and comparing calendar days with
     * server time. If formatting throws, timeStr stays null, gets no start suffix, and the time
     * text is set to null.
     */
    private void bindSeckillStartTime(Date seckillStart) {
        DWViewUtils.setViewGone(seckillTime2Layout);
        DWViewUtils.setViewVisible(seckillTime1Text);
        seckillTipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        String dateStr = null;
        String timeStr = null;
        boolean tomorrow = TimeUtils.isTheSameDay(seckillStart.getTime() - (24 * 60 * 60 * 1000L),
                MallMgr.getInstance().getCurrentServerTime());
        if (tomorrow) {
            dateStr = getResources().getString(R.string.str_mall_good_detail_sec_kill_tomorrow);
            SimpleDateFormat timeFormat = new SimpleDateFormat(getResources().getString(R.string.data_format_10), Locale.getDefault());
            try {
                timeStr = timeFormat.format(seckillStart);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(R.string.data_format_17), Locale.getDefault());
            SimpleDateFormat timeFormat = new SimpleDateFormat(getResources().getString(R.string.data_format_10), Locale.getDefault());
            try {
                dateStr = dateFormat.format(seckillStart);
                dateStr = getResources().getString(R.string.str_mall_belt_seckill_title) + dateStr;
                timeStr = timeFormat.format(seckillStart);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(timeStr)) {
            timeStr += getResources().getString(R.string.str_mall_belt_seckill_start);
        }
        seckillTipText.setText(dateStr);
        seckillTime1Text.setText(timeStr);
    }

    /**
     * Same-day pre-start state: a ticking clock under the before-start tip, at 11sp like the
     * running state.
     */
    private void bindSeckillBeforeStart(long countdownTime) {
        DWViewUtils.setViewGone(seckillTime1Text);
        DWViewUtils.setViewVisible(seckillTime2Layout);
        seckillTipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        seckillTipText.setText(R.string.str_mall_belt_seckill_before_start);
        updateCountdownText(countdownTime);
    }

    /**
     * Resets the root colour and hides the seckill panel, so a holder that last showed a seckill
     * returns to the image look. Both images share a key built from beltId but get different
     * decode sizes. An empty URL clears the bitmap so a recycled view shows no old image.
     */
    private void bindBeltImages(MallDetailBeltItem item) {
        beltRoot.setBackgroundColor(getResources().getColor(R.color.divider));
        DWViewUtils.setViewVisible(bgImage);
        DWViewUtils.setViewVisible(logoImage);
        DWViewUtils.setViewGone(priceTitleText);
        DWViewUtils.setViewGone(seckillParent);
        if (!TextUtils.isEmpty(item.newLogo)) {
            String url = item.newLogo;
            FileItem fileItem = new FileItem(item.itemType, 0, BaseItem.createKey(item.beltId));
            fileItem.setData(url);
            fileItem.displayWidth = logoWidthPx;
            fileItem.displayHeight = logoHeightPx;
            ImageLoaderUtil.loadImage(getContext(), fileItem, logoImage);
        } else {
            logoImage.setImageBitmap(null);
        }
        if (!TextUtils.isEmpty(item.background)) {
            String url = item.background;
            FileItem fileItem = new FileItem(item.itemType, 0, BaseItem.createKey(item.beltId));
            fileItem.setData(url);
            fileItem.displayWidth = screenWidthPx;
            fileItem.displayHeight = beltHeightPx;
            ImageLoaderUtil.loadImage(getContext(), fileItem, bgImage);
        } else {
            bgImage.setImageBitmap(null);
        }
    }

    /**
     * Hours are not capped at 24, because this clock is used for up to two days. Example:
     * 3,723,000 ms gives hour 1, minute 123,000/60,000 = 2, second (3,723,000 % 60,000)/1000 = 3,
     * shown as 01, 02, 03.
     */
    private void updateCountdownText(long countdownTime) {
        long hourCount = countdownTime / (60 * 60 * 1000L);
        long minuteCount = (countdownTime - hourCount * 3600 * 1000L) / (60 * 1000L);
        long secondCount = (countdownTime % (60 * 1000L)) / 1000L;
        String hour = (hourCount < 10 ? "0" + hourCount : String.valueOf(hourCount));
        String minute = (minuteCount < 10 ? "0" + minuteCount : String.valueOf(minuteCount));
        String second = (secondCount < 10 ? "0" + secondCount : String.valueOf(secondCount));
        seckillHourText.setText(hour);
        seckillMinuteText.setText(minute);
        seckillSecondText.setText(second);
    }

    /**
     * Same range rule as bindPrice, using the sale price fields. A non-empty priceProStr is shown
     * as given, with oriPriceStr.
     */
    private void bindSeckillPrice(MallDetailBeltItem item) {
        Long minSecPrice = item.minSalePrice;
        Long maxSecPrice = item.maxSalePrice;
        if (minSecPrice < 0 || maxSecPrice < 0) {
            //非sku的，或者没配置sku价格，用最大秒杀价格
            maxSecPrice = item.seckillPrice;
        }
        if (TextUtils.isEmpty(item.priceProStr)) {
            bindPrice(
                    item.oriPrice,
                    maxSecPrice < 0 ? null : maxSecPrice,
                    minSecPrice < 0 ? null : minSecPrice,
                    item.seckillStart);
        } else {
            setPrice(
                    item.priceProStr,
                    item.oriPriceStr,
                    item.seckillStart);
        }
    }

    /**
     * Uses minPricePro and maxPricePro, with the maximum falling back to pricePro when either is
     * negative. When priceProStr is set this writes nothing.
     */
    private void bindNormalPrice(MallDetailBeltItem item) {
        Long minPrice = item.minPricePro;
        Long maxPrice = item.maxPricePro;
        if (minPrice < 0 || maxPrice < 0) {
            //非sku的，或者没配置sku价格，用pricePro
            maxPrice = item.pricePro;
        }
        //没有价格字串时，用数字价格显示
        if (TextUtils.isEmpty(item.priceProStr)) {
            bindPrice(
                    item.oriPrice,
                    maxPrice < 0 ? null : maxPrice,
                    minPrice < 0 ? null : minPrice,
                    item.seckillStart);
        }
    }

    /**
     * couponType starts at 3. Any cell of type 3 sets it to 1 and stops the scan; types 1, 2 or 4
     * set it to 2 unless a type 3 follows. Example: types [4, 3] give 2, then 1. Only 1 shows the
     * get-coupon text; 2 and 3 both show the look-up text.
     */
    private void bindCoupon(MallDetailBeltItem item,
                            MallGoodsDetailAdapter.OnGoodsDetailItemViewClickListener listener,
                            String trackName) {
        if (item == null) return;
        List<SaleCartTipCell> couponList = item.cells;
        int couponType = 3;
        if (CollectionUtils.isNullOrEmpty(couponList)) {
            couponBtn.setText(R.string.str_mall_goods_detail_info_coupon_look_up);
        } else {
            for (int i = 0; i < couponList.size(); i++) {
                SaleCartTipCell cell = couponList.get(i);
                if (cell == null) continue;
                int type = (cell.getType() == null
                        ? -1
                        : cell.getType());
                if (type == 3) {
                    couponType = 1;
                    break;
                } else if (type == 1 || type == 2 || type == 4) {
                    couponType = 2;
                }
            }
        }
        if (couponType == 1) {
            couponBtn.setText(R.string.str_mall_base_info_get_coupon);
        } else {
            couponBtn.setText(R.string.str_mall_goods_detail_info_coupon_look_up);
        }
        // couponType is reassigned in the loop, so the lambda needs this single-assignment copy.
        int realCouponType = couponType;
        couponBtn.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCouponClick(realCouponType);
            }
        });
        trackCouponView(trackName, couponType);
    }

    /**
     * Reports a view of the coupon button, tagged coupon for 1, marketing for 2 and look for
     * anything else.
     */
    private void trackCouponView(String trackName, int couponType) {
        String itemType = couponType == 1 ? "coupon"
                : couponType == 2 ? "marketing"
                : "look";
        HashMap<String, String> customMap = new HashMap<>();
        customMap.put("itemType", itemType);
        AliAnalytics.instance.monitorMallView(couponBtn, trackName, null, customMap);
    }
}
