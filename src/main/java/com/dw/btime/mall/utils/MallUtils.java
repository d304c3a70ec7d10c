/*
 * Static helpers for the mall screens that turn order, goods and price data into display decisions
 * and text, and run a few small view effects. The order and goods predicates map integer status
 * codes to the actions allowed. The price helpers scan model lists for extreme values and pick
 * format resources by whether an amount in hundredths divides by 100 or by 10. The toast methods
 * post work to a shared handler and replace one shared toast, so a new toast cancels the one
 * before it. Countdown helpers work out remaining time from a server timestamp plus elapsed
 * realtime. Image helpers build download targets and loader callbacks that fall back to a
 * placeholder.
 */
package com.dw.btime.mall.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.mall.HomePageTag;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallItemData;
import com.dw.btime.dto.mall.MallItemImg;
import com.dw.btime.dto.mall.MallItemModel;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.MallOrderList;
import com.dw.btime.dto.mall.MallSeckillData;
import com.dw.btime.dto.mall.MallTag;
import com.dw.btime.dto.mall.MallTagList;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallGoodsTagsItem;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.provider.view.VerticalAlignTextSpan;
import com.dw.btime.qbburl.Qbb6UrlHelper;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.ViewUtils;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;
import com.dw.uc.mgr.UserDataMgr;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * mHandler and mCustomThemeToast, used by the toast methods below, are not declared in this class
 * and are reached through ConfigCommonUtils.
 */
public class MallUtils extends ConfigCommonUtils {
    public static final float DEFAULT_DENSITY = 2.0f;
    public static final String NEED_TO_ADDRESS_LIST = "to_address_list";

    public static final int MALL_LINE_NONE    = 0;
    public static final int MALL_LINE_LONG    = 1;
    public static final int MALL_LINE_MIDDLE  = 2;
    public static final int MALL_LINE_SHORT   = 3;

    /**
     * Returns a new list, never null, that keeps the input order. Null images and images whose
     * type is null are skipped, so an empty or null input gives an empty list.
     */
    public static List<MallItemImg> getItemImgByType(List<MallItemImg> imgList, int type) {
        List<MallItemImg> result = new ArrayList<>();
        if (imgList != null && !imgList.isEmpty()) {
            for (MallItemImg img : imgList) {
                if (img == null) {
                    continue;
                }
                Integer imgType = img.getType();
                if (imgType == null || imgType != type) {
                    continue;
                }
                result.add(img);
            }
        }
        return result;
    }

    /**
     * Filters the tag list by exact type into a fresh list. A null wrapper, a null inner list or
     * null entries all give an empty or shorter result rather than an error.
     */
    public static List<MallTag> getMallTagByType(MallTagList tagList, int type) {
        List<MallTag> result = new ArrayList<>();
        if (tagList != null && tagList.getList() != null && !tagList.getList().isEmpty()) {
            for (MallTag tag : tagList.getList()) {
                if (tag == null || tag.getType() != type) {
                    continue;
                }
                result.add(tag);
            }
        }
        return result;
    }

    /**
     * The amount is in hundredths and is divided by 100f for display, so 1990 is passed to the
     * format as 19.9. The precision resource depends on the count from
     * ConfigUtils.getDecimalCount: 0 and 1 pick their own resource, and any other count falls to
     * the two-decimal resource. A null context gives an empty string.
     */
    public static String getAdaptivePriceNoRmb(Context ctx, long price) {
        if (null == ctx) {
            return "";
        }

        int decimalCount = ConfigUtils.getDecimalCount(price);
        String priceShow;

        if (decimalCount == 0) {
            priceShow = ctx.getString(R.string.str_mall_price_only_precision_zero, price / 100f);
        } else if (decimalCount == 1) {
            priceShow = ctx.getString(R.string.str_mall_price_only_precision_one, price / 100f);
        } else {
            priceShow = ctx.getString(R.string.str_mall_price_only_precision_two, price / 100f);
        }

        return priceShow;
    }

    /**
     * A missing status or track status becomes -1, which matches no code in the int overload, so
     * an order lacking either field is never cancellable through this path.
     */
    public static boolean allowApplyCancel(MallOrder order) {
        if (order == null) {
            return false;
        }

        return allowApplyCancel(order.getStatus() != null ? order.getStatus() : -1,
                order.getTrackStatus() != null ? order.getTrackStatus() : -1);
    }

    /**
     * True only for the single pair of status 1 with track status 26.
     */
    public static boolean allowApplyCancel(int status, int trackStatus) {
        return status == 1 && trackStatus == 26;
    }

    /**
     * For status 10 this is the exact complement of allowDeleteOrder: a non-zero track status
     * allows cancel, and track status 0 allows delete, so never both.
     */
    public static boolean allowCancelOrder(int status, int trackStatus) {
        return (status == 0
                || status == 1
                || (status == 10 && trackStatus != 0));
    }

    /**
     * allowReBuy accepts every status except 0, so paying and rebuying are never offered for the
     * same status.
     */
    public static boolean allowPay(int status) {
        return status == 0;
    }

    public static boolean allowViewLogistics(int status) {
        return (status == 2
                || status == 5
                || status == 1
                || status == 7);
    }

    public static boolean allowConfirm(int status) {
        return status == 2;
    }

    /**
     * Only the first goods entry of the order is checked. A null order, an empty goods list, a
     * null first entry or a null flag all return false.
     */
    public static boolean allowComment(MallOrder order) {
        if (order != null) {
            List<MallGoods> list = order.getGoodsList();
            if (list != null && list.size() > 0) {
                MallGoods goods = list.get(0);
                if (goods != null) {
                    if (goods.getAllowComment() != null) {
                        return goods.getAllowComment();
                    }
                }
            }
        }

        return false;
    }

    public static boolean allowComment(int status) {
        return status == 5;
    }

    /**
     * Every status other than 0 passes, including unknown codes.
     */
    public static boolean allowReBuy(int status) {
        return status != 0;
    }

    public static boolean allowDeleteOrder(int status, int trackStatus) {
        return (status == 6
                || (status == 10 && trackStatus == 0));
    }

    /**
     * Uses the same condition as allowPay, so the countdown appears exactly when payment is
     * allowed.
     */
    public static boolean allowShowCountDown(int status) {
        return status == 0;
    }

    public static boolean isFarawayLocal(int status) {
        return status == 9;
    }

    /**
     * resId must be a color resource, because it is resolved through getColor. Nothing is done
     * when either argument is null.
     */
    public static void setTextViewEnable(Context ctx, TextView textView, int resId){
        if (null != textView && null != ctx) {
            textView.setTextColor(ctx.getResources().getColor(resId));
        }
    }

    /**
     * Delegates to the int overload once the status is present. A null goods or null status gives
     * false.
     */
    public static boolean isFarawayLocal(MallGoods goods) {
        if (goods != null && goods.getStatus() != null) {
            return isFarawayLocal(goods.getStatus());
        }

        return false;
    }

    public static void setTextViewDisenable(Context ctx, TextView textView){
        if (null != textView && null != ctx) {
            textView.setTextColor(ctx.getResources().getColor(R.color.text_disable_gray));
        }
    }

    /**
     * The first assignment is always overwritten. 1200 divides by 100 and gets the zero-precision
     * format; 1250 divides only by 10 and gets one digit; 1255 gets two digits.
     */
    public static int getPriceFormat(long price) {
        int priceS = R.string.str_mall_price_precision_zero;
        if (price % 100 == 0) {
            priceS = R.string.str_mall_price_precision_zero;
        } else if (price % 10 == 0) {
            priceS = R.string.str_mall_price_precision_one;
        } else {
            priceS = R.string.str_mall_price_precision_two;
        }

        return priceS;
    }

    /**
     * Same thresholds as getPriceFormat but returns the only_precision resources. The initial
     * value is replaced on every path.
     */
    public static int getPriceFormatNoChar(long price) {
        int priceS = R.string.str_mall_price_precision_zero;
        if (price % 100 == 0) {
            priceS = R.string.str_mall_price_only_precision_zero;
        } else if (price % 10 == 0) {
            priceS = R.string.str_mall_price_only_precision_one;
        } else {
            priceS = R.string.str_mall_price_only_precision_two;
        }

        return priceS;
    }

    /**
     * True while the sale is running: the remaining time to the start has reached zero or below,
     * and the remaining time to the end is still positive. Missing data or a missing start or end
     * time gives false.
     */
    public static boolean isSecKilling(MallSeckillData data) {
        if (data == null || data.getSeckillStart() == null || data.getSeckillEnd() == null) {
            return false;
        }

        MallMgr mgr = MallMgr.getInstance();

        long startTime = mgr.getCountdownTime(data.getSeckillStart().getTime());
        long endTime = mgr.getCountdownTime(data.getSeckillEnd().getTime());
        return startTime <= 0 && endTime > 0;
    }

    /**
     * The first model seeds the running maximum, with a null price counted as -1. Negative values
     * never replace it. For sale prices of 200, null and 500 the steps are 200, 200 (the -1 is
     * skipped) and then 500. The result is -1 when the list is empty or no model has a price.
     */
    public static long getMaxSalePrice(List<MallItemModel> modelList){
        long max = -1;
        if(null != modelList && !modelList.isEmpty()){
            MallItemModel model = modelList.get(0);
            long maxValue = model.getSalePrice() == null ? -1 : model.getSalePrice();
            max = maxValue;
            for (MallItemModel tmp : modelList){
                if(null == tmp){
                    continue;
                }
                long temValue = tmp.getSalePrice() == null ? -1 : tmp.getSalePrice();
                if(temValue >= 0 && temValue >= max){
                    max = temValue;
                }
            }
        }
        return max;
    }

    /**
     * While the running minimum is negative, any value replaces it, so a leading null price does
     * not stick. For null, 500 and 300 the steps are -1, then 500, then 300. After that only
     * non-negative smaller values replace it, and -1 is returned if nothing had a price.
     */
    public static long getMinSalePrice(List<MallItemModel> modelList){
        long min = -1;
        if(null != modelList && !modelList.isEmpty()){
            MallItemModel model = modelList.get(0);
            long minValue = model.getSalePrice() == null ? -1 : model.getSalePrice();
            min = minValue;
            for (MallItemModel tmp : modelList){
                if(null == tmp){
                    continue;
                }
                long temValue = tmp.getSalePrice() == null ? -1 : tmp.getSalePrice();
                if(min < 0 || (temValue >= 0 && temValue < min)){
                    min = temValue;
                }
            }
        }
        return min;
    }

    /**
     * Same scan as getMaxSalePrice but reads getPricePro. Prices that are missing are treated as
     * -1 and ignored.
     */
    public static long getMaxPricePro(List<MallItemModel> modelList){
        long max = -1;
        if(null != modelList && !modelList.isEmpty()){
            MallItemModel model = modelList.get(0);
            long maxValue = model.getPricePro() == null ? -1 : model.getPricePro();
            max = maxValue;
            for (MallItemModel tmp : modelList){
                if(null == tmp){
                    continue;
                }
                long temValue = tmp.getPricePro() == null ? -1 : tmp.getPricePro();
                if(temValue >= 0 && temValue >= max){
                    max = temValue;
                }
            }
        }
        return max;
    }

    /**
     * Same scan as getMinSalePrice applied to getPricePro, returning -1 when no model carries that
     * price.
     */
    public static long getMinPricePro(List<MallItemModel> modelList){
        long min = -1;
        if(null != modelList && !modelList.isEmpty()){
            MallItemModel model = modelList.get(0);
            long minValue = model.getPricePro() == null ? -1 : model.getPricePro();
            min = minValue;
            for (MallItemModel tmp : modelList){
                if(null == tmp){
                    continue;
                }
                long temValue = tmp.getPricePro() == null ? -1 : tmp.getPricePro();
                if(min < 0 || (temValue >= 0 && temValue < min)){
                    min = temValue;
                }
            }
        }
        return min;
    }

    /**
     * Same maximum scan over getPrice, with -1 meaning no price was found.
     */
    public static long getMaxPrice(List<MallItemModel> modelList){
        long max = -1;
        if(null != modelList && !modelList.isEmpty()){
            MallItemModel model = modelList.get(0);
            long maxValue = model.getPrice() == null ? -1 : model.getPrice();
            max = maxValue;
            for (MallItemModel tmp : modelList){
                if(null == tmp){
                    continue;
                }
                long temValue = tmp.getPrice() == null ? -1 : tmp.getPrice();
                if(temValue >= 0 && temValue >= max){
                    max = temValue;
                }
            }
        }
        return max;
    }

        /**
         * Only the first character gets the relative size span. With ratio 0.6 it is drawn at 60%
         * of the view's text size and the rest keeps the normal size. Null views and empty text
         * leave the view unchanged.
         */
        public static void setMallPriceSize(TextView tv, CharSequence price, float ratio){
            if (null != tv && !TextUtils.isEmpty(price)) {
                SpannableString spannableString = new SpannableString(price);
                RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(ratio);
                spannableString.setSpan(relativeSizeSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv.setText(spannableString);
            }
        }

        /**
         * Animates only when the view's visibility actually changes, so repeated calls with the
         * same flag do nothing.
         */
        public static void setCartVisible(final View targetView, final boolean visible) {
            if (visible) {
                if (!DWViewUtils.isViewVisible(targetView)) {
                    // The view is made visible before the fade-in starts, so the animation has
                    // something to draw.
                    AlphaAnimation hideAnimation = DWViewUtils.alphaIn();
                    DWViewUtils.setViewVisible(targetView);
                    if (targetView != null) {
                        targetView.startAnimation(hideAnimation);
                    }
                }
            } else {
                if (DWViewUtils.isViewVisible(targetView)) {
                    AlphaAnimation hideAnimation = DWViewUtils.alphaOut();
                    // fillAfter keeps the view fully transparent after the fade-out until
                    // onAnimationEnd hides it, which avoids a flash back to full opacity.
                    hideAnimation.setFillAfter(true);
                    targetView.startAnimation(hideAnimation);
                    hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (targetView != null) {
                                try {
                                    // The animation is cleared before the view is set to gone,
                                    // because fillAfter would otherwise keep the final transform
                                    // attached to the view.
                                    targetView.clearAnimation();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            DWViewUtils.setViewGone(targetView);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }
        }

        /**
         * The toast is built inside a runnable posted to mHandler, so this can be called from any
         * thread that can post to that handler.
         */
        public static void showSecKillToast(Context ctx, final int resId) {
            mHandler.post(() -> showSecKillToastNow(ctx, resId));
        }

        private static void showSecKillToastNow(Context ctx, int resId) {
            try {
                //先cancel，防止toast重复出现
                if (mCustomThemeToast != null) {
                    mCustomThemeToast.cancel();
                }
                // The standard toast is created only to get a toast object; its view is then
                // replaced by the inflated seckill layout, whose msg text is set from the same
                // resource.
                mCustomThemeToast = Toast.makeText(ctx.getApplicationContext(),
                        ctx.getResources().getString(resId), Toast.LENGTH_LONG);
                LayoutInflater inflater = (LayoutInflater) ctx.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.mall_seckill_toast, null);
                TextView tm = layout.findViewById(R.id.msg);
                tm.setText(resId);
                mCustomThemeToast.setView(layout);
                mCustomThemeToast.show();
            } catch (Resources.NotFoundException e) {
                // A missing string or layout is logged, and any other failure is swallowed, so a
                // toast that cannot be shown never reaches the caller.
                Log.e("com.dw.btime", "Can't find resource");
            } catch (Exception ex) {
            }
        }

        /**
         * Posts to the same handler and shares the same toast field as showSecKillToast, so a
         * coupon toast also cancels a seckill toast that is still showing.
         */
        public static void showCouponMessage(Context ctx, final CharSequence title, final CharSequence text) {
            mHandler.post(() -> showCouponToastNow(ctx, title, text));
        }

        private static void showCouponToastNow(Context ctx, CharSequence title, CharSequence text) {
            try {
                //先cancel，防止toast重复出现
                if (mCustomThemeToast != null) {
                    mCustomThemeToast.cancel();
                }
                mCustomThemeToast = Toast.makeText(ctx.getApplicationContext(), text, Toast.LENGTH_SHORT);
                LayoutInflater inflater = (LayoutInflater) ctx.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.coupon_remind_toast, null);

                TextView tv = layout.findViewById(R.id.tv_coupon_toast_title);
                // An empty title or message leaves whatever text the coupon layout already has.
                if (!TextUtils.isEmpty(title))
                    tv.setText(title);

                tv = layout.findViewById(R.id.tv_coupon_toast_msg);
                if (!TextUtils.isEmpty(text))
                    tv.setText(text);

                mCustomThemeToast.setView(layout);
                // Unlike the seckill toast, this one is centered on screen with no offset.
                mCustomThemeToast.setGravity(Gravity.CENTER, 0, 0);
                mCustomThemeToast.show();
            } catch (Exception ex) {
            }
        }

        public static String generateMallDetailQbb6Url(long numIId, int custom, int style) {
            return "qbb6url://module?module=mall&sub_module=detail&numIId=" + numIId + "&custom=" + custom + "&style=" + style;
        }

        /**
         * Wraps a single goods entry in one order and that order in a one-element list, ready to
         * be sent for order confirmation. The order's num is the number of goods lines, always 1
         * here; the purchase quantity lives on the goods itself.
         */
        public static MallOrderList createMallOrderConfirmParam(long modelId, long numIId, int num) {
            MallGoods goods = buildGoods(num, numIId, modelId);

            if (goods != null) {
                ArrayList<MallOrder> orderArrayList = new ArrayList<>();

                List<MallGoods> goodsList = new ArrayList<>();
                goodsList.add(goods);

                MallOrder mallOrder = new MallOrder();
                mallOrder.setGoodsList(goodsList);
                mallOrder.setUid(UserDataMgr.getInstance().getUID());
                mallOrder.setNum(goodsList.size());

                orderArrayList.add(mallOrder);

                MallOrderList orderList = new MallOrderList();
                orderList.setList(orderArrayList);

                return orderList;
            }

            return null;
        }

        /**
         * The sku argument is stored as the goods numIId.
         */
        private static MallGoods buildGoods(int num, long sku, long modelId) {
            MallGoods goods = new MallGoods();
            goods.setNum(num);
            goods.setNumIId(sku);
            goods.setModelId(modelId);

            return goods;
        }

        /**
         * Returns two strings. Entry 0 is the price or price range; entry 1 is the original price,
         * shown only when it differs from entry 0. When all three inputs are null, both entries
         * stay null rather than empty. hasParticulars switches all three formats from the
         * only_precision resources to the precision resources, but the upper end of a range always
         * uses only_precision. The context must not be null once any price is given.
         */
        public static String[] setPrice(Context context, boolean hasParticulars, Long oPrice, Long max, Long min) {
            String priceTag = "";
            String tag = "";

            String[] tagArray = new String[2];

            int priceZeroFormat = R.string.str_mall_price_only_precision_zero;
            int priceOneFormat = R.string.str_mall_price_only_precision_one;
            int priceTwoFormat = R.string.str_mall_price_only_precision_two;

            if (oPrice == null && max == null && min == null) {
                return tagArray;
            }

            if (hasParticulars) {
                priceZeroFormat = R.string.str_mall_price_precision_zero;
                priceOneFormat = R.string.str_mall_price_precision_one;
                priceTwoFormat = R.string.str_mall_price_precision_two;
            }

            // The early return guarantees oPrice is non-null here, so unboxing it is safe.
            if (min == null && max == null) {
                long price = oPrice;
                float priceShow = oPrice / 100f;
                int decimalCount = ConfigUtils.getDecimalCount(price);

                // If getDecimalCount returns a count other than 0, 1 or 2, no branch matches and
                // the tag stays empty.
                if (decimalCount == 0) {
                    priceTag = String.format(context.getString(priceZeroFormat), priceShow);
                } else if (decimalCount == 1) {
                    priceTag = String.format(context.getString(priceOneFormat), priceShow);
                } else if (decimalCount == 2) {
                    priceTag = String.format(context.getString(priceTwoFormat), priceShow);
                }

            } else if (min != null && max != null) {
                long priceL = min;
                float showPrice = min / 100f;
                int decimalCount = ConfigUtils.getDecimalCount(priceL);

                if (decimalCount == 0) {
                    priceTag = String.format(context.getString(priceZeroFormat), showPrice);
                } else if (decimalCount == 1) {
                    priceTag = String.format(context.getString(priceOneFormat), showPrice);
                } else if (decimalCount == 2) {
                    priceTag = String.format(context.getString(priceTwoFormat), showPrice);
                }

                priceL = max;
                showPrice = max / 100f;
                decimalCount = ConfigUtils.getDecimalCount(priceL);

                String maxPriceTag = "";

                if (decimalCount == 0) {
                    maxPriceTag = String.format(context.getString(R.string.str_mall_price_only_precision_zero), showPrice);
                } else if (decimalCount == 1) {
                    maxPriceTag = String.format(context.getString(R.string.str_mall_price_only_precision_one), showPrice);
                } else if (decimalCount == 2) {
                    maxPriceTag = String.format(context.getString(R.string.str_mall_price_only_precision_two), showPrice);
                }

                if (min.longValue() != max.longValue()) {
                    priceTag += "-" + maxPriceTag;
                }

                if (oPrice != null) {
                    // The original price is skipped only when min, max and oPrice are all equal.
                    // With different min and max it is always shown, even if it equals one of the
                    // ends.
                    if (!(min.longValue() == max.longValue() && min.longValue() == oPrice.longValue())) {
                        priceL = oPrice;
                        showPrice = oPrice / 100f;
                        decimalCount = ConfigUtils.getDecimalCount(priceL);

                        if (decimalCount == 0) {
                            tag = String.format(context.getString(priceZeroFormat), showPrice);
                        } else if (decimalCount == 1) {
                            tag = String.format(context.getString(priceOneFormat), showPrice);
                        } else if (decimalCount == 2) {
                            tag = String.format(context.getString(priceTwoFormat), showPrice);
                        }
                    }
                }

            } else {
                // Exactly one of min and max is set here. Max is preferred, so this value is never
                // null at this point.
                Long presaleHomeOPrice = 0L;

                if (max != null) {
                    presaleHomeOPrice = max.longValue();
                } else if (min != null) {
                    presaleHomeOPrice = min.longValue();
                }

                if (presaleHomeOPrice != null) {
                    if (oPrice != null) {
                        long priceL = presaleHomeOPrice;
                        float showPrice = presaleHomeOPrice / 100f;
                        int decimalCount = ConfigUtils.getDecimalCount(priceL);

                        if (decimalCount == 0) {
                            priceTag = String.format(context.getString(priceZeroFormat), showPrice);
                        } else if (decimalCount == 1) {
                            priceTag = String.format(context.getString(priceOneFormat), showPrice);
                        } else if (decimalCount == 2) {
                            priceTag = String.format(context.getString(priceTwoFormat), showPrice);
                        }

                        // The original price goes into entry 1 only when it differs from the
                        // single price shown in entry 0.
                        if (presaleHomeOPrice.longValue() != oPrice.longValue()) {
                            priceL = oPrice;
                            showPrice = oPrice / 100f;
                            decimalCount = ConfigUtils.getDecimalCount(priceL);

                            if (decimalCount == 0) {
                                tag = String.format(context.getString(priceZeroFormat), showPrice);
                            } else if (decimalCount == 1) {
                                tag = String.format(context.getString(priceOneFormat), showPrice);
                            } else if (decimalCount == 2) {
                                tag = String.format(context.getString(priceTwoFormat), showPrice);
                            }
                        }
                    } else {
                        long priceL = presaleHomeOPrice;
                        float showPrice = presaleHomeOPrice / 100f;
                        int decimalCount = ConfigUtils.getDecimalCount(priceL);

                        if (decimalCount == 0) {
                            priceTag = String.format(context.getString(priceZeroFormat), showPrice);
                        } else if (decimalCount == 1) {
                            priceTag = String.format(context.getString(priceOneFormat), showPrice);
                        } else if (decimalCount == 2) {
                            priceTag = String.format(context.getString(priceTwoFormat), showPrice);
                        }
                    }
                }
            }

            tagArray[0] = priceTag;
            tagArray[1] = tag;

            return tagArray;
        }

        /**
         * When the flag is set, the range string resource is appended and only the final character
         * of the result is shrunk to 60% and given a VerticalAlignTextSpan. Otherwise the plain
         * string is returned unchanged.
         */
        public static CharSequence addPriceRange(Context context, String price, boolean isPreSkill) {
            CharSequence priceSeq = price;
            if (isPreSkill) {
               price += context.getResources().getString(R.string.str_mall_price_range);
               SpannableString spannableString = new SpannableString(price);
               RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.6f);
               VerticalAlignTextSpan alignTag = new VerticalAlignTextSpan(2);

               spannableString.setSpan(sizeSpan, price.length() - 1, price.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
               spannableString.setSpan(alignTag, price.length() - 1, price.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

               priceSeq = spannableString;
            }

            return priceSeq;
        }

        /**
         * Fills up to three tag views from the tag list. The first usable tag of type 0 fills the
         * reduction text, type 1 fills the goods tag text, and type 10 fills the tag image; the
         * flags stop later tags of the same type from overwriting them. Views left unfilled are
         * hidden at the end. The return value is true only when the goods tag slot was filled.
         */
        public static boolean addTags(Context context, MallGoodsTagsItem data) {
            if (data == null || context == null) {
                return false;
            }

            List<HomePageTag> list = data.getTagList();
            MonitorTextView fullReductionTv = data.getFullReductionTv();
            MonitorTextView goodTagTv = data.getGoodTagTv();
            ImageView goodTagIv = data.getGoodTagIv();
            MonitorTextView descTv = data.getGoodDescTv();
            int ivWidth = data.getIvWidth();
            int ivHeight = data.getIvHeight();

            int fullReductionTvFlag = 0;
            int goodTagFlag = 0;
            int goodIvFlag = 0;

            // The description is handled independently of the tags. It is set when present and
            // hidden when empty, but it is not made visible again here.
            if (descTv != null) {
                if (!TextUtils.isEmpty(data.getDesc())) {
                    descTv.setText(data.getDesc());
                } else {
                    ViewUtils.setViewGone(descTv);
                }
            }

            if (list == null || list.isEmpty()) {
                ViewUtils.setViewGone(goodTagTv);
                ViewUtils.setViewGone(fullReductionTv);
                ViewUtils.setViewGone(goodTagIv);
                return false;
            } else {
                for (int i = 0; i < list.size(); i++) {
                    HomePageTag tag = list.get(i);
                    if (tag == null || tag.getType() == null) {
                        continue;
                    }

                    // A type-0 tag with empty content hides the view but leaves the flag at 0, so
                    // a later type-0 tag can still fill it.
                    if (tag.getType() == 0 && fullReductionTvFlag == 0) {     // 满减标签
                        if (fullReductionTv != null) {
                            if (TextUtils.isEmpty(tag.getContent())) {
                                ViewUtils.setViewGone(fullReductionTv);
                            } else {
                                ViewUtils.setViewVisible(fullReductionTv);
                                fullReductionTv.setText(tag.getContent());
                                fullReductionTvFlag = 1;
                            }
                        }

                    } else if (tag.getType() == 1 && goodTagFlag == 0) {      // 商品标签

                        if (goodTagTv != null) {
                            // The view is made visible first and hidden again for a null or
                            // unknown subtype. Subtypes 1, 2 and 3 each fall back to their own
                            // default string when the content is empty and set their own
                            // background.
                            ViewUtils.setViewVisible(goodTagTv);

                            if (tag.getSubType() == null) {
                                ViewUtils.setViewGone(goodTagTv);
                            } else if (tag.getSubType() == 1) {
                                goodTagTv.setText(TextUtils.isEmpty(tag.getContent())
                                        ? context.getResources().getString(R.string.str_mall_home_goods_tag_new) : tag.getContent());
                                goodTagTv.setBackgroundResource(R.drawable.bg_mall_home_goods_new);

                                goodTagFlag = 1;

                            } else if (tag.getSubType() == 2) {
                                goodTagTv.setText(TextUtils.isEmpty(tag.getContent())
                                        ? context.getResources().getString(R.string.str_mall_home_goods_tag_hot) : tag.getContent());
                                goodTagTv.setBackgroundResource(R.drawable.bg_mall_home_goods_hot);
                                goodTagFlag = 1;

                            } else if (tag.getSubType() == 3) {
                                goodTagTv.setText(TextUtils.isEmpty(tag.getContent())
                                        ? context.getResources().getString(R.string.str_mall_home_goods_tag_presale) : tag.getContent());
                                goodTagTv.setBackgroundResource(R.drawable.bg_mall_goods_pre_sale);
                                goodTagFlag = 1;

                            } else {
                                ViewUtils.setViewGone(goodTagTv);
                            }
                        } else {
                            // With no goods tag view the slot still counts as filled, so the
                            // method returns true and later type-1 tags are ignored.
                            goodTagFlag = 1;
                        }
                    } else if (tag.getType() == 10 && goodIvFlag == 0) {    // 商品标签图片

                        String imgUrl = tag.getImgUrl();
                        if (goodTagIv != null && !TextUtils.isEmpty(imgUrl)) {
                            ViewUtils.setViewVisible(goodTagIv);

                            // The loop index i is passed into the FileItem. The i given to the
                            // callbacks is a separate parameter and is not used to pick the view.
                            FileItem fileItem = new FileItem(0, i, System.currentTimeMillis() + "");
                            fileItem.setData(imgUrl);
                            fileItem.displayWidth = ivWidth;
                            fileItem.displayHeight = ivHeight;

                            ImageLoaderUtil.loadImage(context, fileItem, new ITarget() {
                                @Override
                                public void loadResult(Object o, int i) {
                                    setDrawable((Drawable) o, i);
                                }

                                @Override
                                public void loadPlaceholder(Drawable placeholder, int i) {
                                    setDrawable(null, i);
                                }

                                @Override
                                public void loadError(Drawable error, int i) {
                                    setDrawable(null, i);
                                }

                                public void setDrawable(Drawable drawable, int position) {
                                    if (goodTagIv == null) {
                                        return;
                                    }

                                    if (drawable == null) {
                                        goodTagIv.setImageDrawable(null);
                                    } else {
                                        goodTagIv.setImageDrawable(drawable);
                                    }
                                }
                            });

                            // The image slot is marked as filled once the load starts, whatever
                            // the load result. A failed or placeholder result clears the drawable
                            // but keeps the view visible.
                            goodIvFlag = 1;
                        }
                    }
                }

                // Each view whose flag is still 0 after the loop is hidden, which covers lists
                // that hold only null, untyped or unmatched tags.
                if (fullReductionTvFlag == 0) {
                    ViewUtils.setViewGone(fullReductionTv);
                }

                if (goodTagFlag == 0) {
                    ViewUtils.setViewGone(goodTagTv);
                }

                if (goodIvFlag == 0) {
                    ViewUtils.setViewGone(goodTagIv);
                }
            }

            return goodTagFlag == 1;

        }

        /**
         * Seckill data takes priority: a banner tag counts only when hasSecData is false.
         */
        public static boolean hasNewBelt(MallItemData data) {
            if (data == null) {
                return false;
            }

            return !hasSecData(data) && data.getBannerTag() != null;
        }

        /**
         * Seckill data counts only when it has both a start and an end time, the same fields
         * isSecKilling needs.
         */
        public static boolean hasSecData(MallItemData data) {
            if (data == null) {
                return false;
            }

            return data.getSecData() != null && data.getSecData().getSeckillStart() != null
                    && data.getSecData().getSeckillEnd() != null;
        }

        /**
         * The older belt counts only when hasNewBelt is false. With seckill data, a banner tag and
         * belt info all present, hasNewBelt is false, so this returns true.
         */
        public static boolean hasBelt(MallItemData data) {
            return (data != null && data.getBeltInfo() != null && !hasNewBelt(data));
        }

        /**
         * Volumes under 5000 give an empty string. From 5000 to 9999 the raw count is formatted.
         * From 10000 up the count is divided by 10000 and wrapped in the
         * str_mall_share_screen_shot_wan resource. 15000 divides by 1000, so it uses one-digit
         * precision with 1.5. 12345 is above 10050, so it uses two-digit precision with 1.2345.
         * 10020 matches no branch and keeps the zero-precision format with 1.002.
         */
        public static String getSaleVolumeStr(Context context, int volume) {
            String volumeStr = "";
            if (volume >= 5000) {
                if (volume < 10000) {
                    volumeStr = context.getString(R.string.str_mall_share_screen_shot_volume, volume);
                } else {
                    int formatId = R.string.str_mall_price_only_precision_zero;
                    if (volume % 10000 == 0) {
                        formatId = R.string.str_mall_price_only_precision_zero;
                    } else if (volume % 1000 == 0) {
                        formatId = R.string.str_mall_price_only_precision_one;
                    } else if (volume > 10050) {
                        formatId = R.string.str_mall_price_only_precision_two;
                    }

                    volumeStr = context.getResources().getString(formatId, (float) volume / 10000);
                    volumeStr = context.getString(R.string.str_mall_share_screen_shot_wan, volumeStr);
                }
            }
            return volumeStr;
        }

    /**
     * Starts an asynchronous download only when both a source URL and a target path were resolved.
     * Otherwise nothing happens and the listener is never called.
     */
    public static void downLoadImgWithOutFile(String url, int w, int h, OnDownloadListener listener) {
        String[] imgArr = getDownloadUrlAndPath(url, w, h);
        if (imgArr != null && !TextUtils.isEmpty(imgArr[0]) && !TextUtils.isEmpty(imgArr[1])) {
            DownloadItem downloadItem = new DownloadItem(imgArr[0], imgArr[1], true, listener);
            DownloadUtils.downloadAsync(downloadItem);
        }
    }

    private static String[] getDownloadUrlAndPath(String url, int width, int height) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String[] imgArr = new String[2];
        // For URLs FileItem recognises, the cache path is the image cache directory plus the MD5
        // of the URL plus the text from the last dot. A URL ending in /pic.png gets the suffix
        // .png, so equal URLs map to the same cache file.
        if (FileItem.isUrlRes(url)) {
            imgArr[0] = url;
            String suffix = "";
            int pos = url.lastIndexOf('.');
            if (pos >= 0) {
                suffix = url.substring(pos);
            }
            imgArr[1] = FileConfig.getImageCacheCacheDir() + File.separator;
            try {
                MD5Digest md5Digest = new MD5Digest();
                String txt = md5Digest.md5crypt(url);
                imgArr[1] += txt;
                imgArr[1] += suffix;
            } catch (NoSuchAlgorithmException e) {
                // If MD5 is unavailable, the raw URL is appended to the cache directory instead of
                // the hash.
                imgArr[1] += url;
            }
        } else {
            // Other strings are parsed into FileData and handed to DWImageUrlUtil for a fit-in URL
            // and path sized to width and height. If parsing or that call fails, both entries stay
            // null and the download is skipped.
            FileData fileData = FileDataUtils.createFileData(url);
            if (fileData != null) {
                String[] imgUrls = DWImageUrlUtil.getFitinImageUrl(fileData, width, height, false);
                if (imgUrls != null) {
                    imgArr[0] = imgUrls[0];
                    imgArr[1] = imgUrls[1];
                }
            }
        }
        return imgArr;
    }

    /**
     * The lowercase check stops the parameter from being added twice whatever its case. A URL
     * ending in list?id=3 with level 2 becomes list?id=3&PageOnLevel=2, and a URL without a
     * question mark gets ?PageOnLevel=2. Empty URLs are returned as they are.
     */
    public static String addPageLevel(String url, String page_level) {
        if (!TextUtils.isEmpty(url) && !url.toLowerCase().contains("pageonlevel")) {
            if (hasQueryString(url)) {
                url += "&" + "PageOnLevel" + "=" + page_level;
            } else {
                url += "?" + "PageOnLevel" + "=" + page_level;
            }
        }
        return url;
    }

    public static void onQbb6Click(Context context, String url) {
        // Activities that extend BaseActivity handle the link themselves. Any other context goes
        // through Qbb6UrlHelper with title type 0 and web fallback enabled.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).onQbb6Click(url);
        } else {
            Qbb6UrlHelper.getInstance().from(context)
                    .setUrl(url)
                    .setTitleType(0)
                    .needToWeb(true).start();
        }
    }

    /**
     * Any question mark anywhere in the URL counts as an existing query string.
     */
    private static boolean hasQueryString(String url) {
        return !TextUtils.isEmpty(url) && url.contains("?");
    }

    /**
     * Returns a new map with the single key Page_Level set to 1 or 0.
     */
    public static HashMap<String, String> getExtInfo(boolean is_on_level) {
        HashMap<String, String> resultMap = new HashMap<>();
        resultMap.put("Page_Level", is_on_level ? "1" : "0");
        return resultMap;
    }

    /**
     * Uses a 60-second tolerance, 60 * 1000 ms, between server-derived time and device time.
     */
    public static long getCountdownTime(long systemCurrentMS, long elapsedRealtime, long target) {
        return getCountdownTime(systemCurrentMS, elapsedRealtime, target, 60 * 1000);
    }

    /**
     * systemCurrentMS is a server timestamp captured when elapsedRealtime was read. The current
     * server time is that timestamp advanced by the realtime elapsed since then. If it lies within
     * delta of the device clock, the device clock is used. Example: server 1,000,000 at realtime
     * 5,000, realtime now 8,000, gives 1,003,000. A device clock of 1,010,000 is only 7,000 away,
     * so it is used, and a target of 1,070,000 leaves 60,000 ms. A positive result means the
     * target is still ahead.
     */
    public static long getCountdownTime(long systemCurrentMS, long elapsedRealtime, long target, long delta){
        // 以服务器时间为准
        if (systemCurrentMS <= 0) {
            // Without a server timestamp the device clock alone decides.
            return target - System.currentTimeMillis();
        }

        long now = systemCurrentMS + (SystemClock.elapsedRealtime() - elapsedRealtime);
        long systemCurrent = System.currentTimeMillis();

        // 允许一定时间的偏差
        if (Math.abs(now - systemCurrent) < delta) {
            now = systemCurrent;
        }

        return target - now;
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, padding each to two digits. Hours are
     * not wrapped at 24: 90,061,000 ms shows 25, 01 and 01. All three views must be non-null.
     */
    public static void updateTime(TextView hour, TextView minutes, TextView secondTv, long mallCountDown) {
        long h = (mallCountDown) / 3600000L;
        long m = (mallCountDown % (3600000L)) / ( 60 * 1000);
        long s = (mallCountDown % (60 * 1000)) / 1000;

        String hStr = h < 10 ? ("0" + h) : String.valueOf(h);
        String mStr = m < 10 ? ("0" + m) : String.valueOf(m);
        String sStr = s < 10 ? ("0" + s) : String.valueOf(s);

        hour.setText(hStr);
        minutes.setText(mStr);
        secondTv.setText(sStr);
    }

    /**
     * The loader's placeholder and error drawables are both replaced by a flat thumb_color fill,
     * so the image view never shows an empty gap or a stale drawable.
     */
    public static ITarget<Drawable> createCommonTarget(final ImageView imageView) {
        return new ITarget<Drawable>() {
            @Override
            public void loadResult(Drawable drawable, int position) {
                setDrawable(drawable, position);
            }

            @Override
            public void loadPlaceholder(Drawable placeholder, int position) {
                setDrawable(null, position);
            }

            @Override
            public void loadError(Drawable error, int position) {
                setDrawable(null, position);
            }

            private void setDrawable(Drawable drawable, int position) {
                if (imageView == null) {
                    return;
                }

                if (drawable == null) {
                    imageView.setImageDrawable(new ColorDrawable(imageView
                            .getContext().getResources().getColor(R.color.thumb_color)));
                } else {
                    imageView.setImageDrawable(drawable);
                }
            }
        };
    }

    /**
     * Here the fallback is the placeholder drawable given by the caller. Inside loadPlaceholder
     * the parameter of the same name hides it, but setDrawable still reads the captured caller
     * argument, so the loader's own placeholder is never shown.
     */
    public static ITarget<Drawable> createCommonTarget(final ImageView imageView, final Drawable placeholder) {
        return new ITarget<Drawable>() {
            @Override
            public void loadResult(Drawable drawable, int position) {
                setDrawable(drawable, position);
            }

            @Override
            public void loadPlaceholder(Drawable placeholder, int position) {
                setDrawable(null, position);
            }

            @Override
            public void loadError(Drawable error, int position) {
                setDrawable(null, position);
            }

            private void setDrawable(Drawable drawable, int position) {
                if (imageView == null) {
                    return;
                }

                if (drawable == null) {
                    imageView.setImageDrawable(placeholder);
                } else {
                    imageView.setImageDrawable(drawable);
                }
            }
        };
    }
}
