/*
 * Renders up to three sale coupons as one horizontal strip and reports taps on them. setInfo
 * clears the container and adds a single-coupon row, a two-cell row or a three-cell row, depending
 * on list size. Lists longer than three are cut to their first three. Each coupon cell carries a
 * CouponViewHolder as its view tag. bind fills that holder from the coupon model, and the shared
 * click listener reads it back to pass the mall id, sale id and coupon identifier to the
 * registered OnCouponViewClickListener. Prices and thresholds arrive in hundredths and are shown
 * divided by 100.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.dto.mall.MallCouponModel;
import com.dw.btime.dto.mall.sale.SaleCouponData;
import com.dw.btime.mall.R;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.TimeUtils;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MallCouponSetView extends FrameLayout {

    private OnCouponViewClickListener listener;
    /**
     * Shared by every coupon cell. It ignores clicks when no listener is set or when the clicked
     * view's tag is not a holder, so the tag set at construction must stay in place. The ids it
     * sends are whatever the holder's last bind stored.
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null && v.getTag() != null
                    && v.getTag() instanceof CouponViewHolder) {
                listener.onCouponViewClick(
                        ((CouponViewHolder) v.getTag()).mallId,
                        ((CouponViewHolder) v.getTag()).saleId,
                        ((CouponViewHolder) v.getTag()).couponIdentify);
            }
        }
    };

    public MallCouponSetView(Context context) {
        this(context, null);
    }

    public MallCouponSetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MallCouponSetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only horizontal padding is applied; any vertical padding from attributes is replaced by
        // zero.
        int padding = getResources().getDimensionPixelOffset(R.dimen.mall_coupon_set_padding);
        setPadding(padding, 0, padding, 0);
    }

    /**
     * Rebuilds the strip from scratch on every call, so a second call discards the previous row
     * and its holders. Null or empty input leaves the view empty. A list of five coupons, for
     * example, shows only indexes 0 to 2.
     */
    public void setInfo(long saleId, List<SaleCouponData> coupons){
        removeAllViews();
        if(coupons == null || coupons.isEmpty()){
            return;
        }
        if(coupons.size() == 1){
            addSingleCoupon(saleId, coupons.get(0));
        } else if(coupons.size() == 2){
            addTwoCoupons(saleId, coupons);
        } else if(coupons.size() >= 3){
            addThreeCoupons(saleId, coupons.subList(0,3));
        }
    }

    /**
     * The listener is read at click time, so it may be set before or after setInfo.
     */
    public void setOnCouponViewClickListener(OnCouponViewClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each adder creates a fresh row, attaches it so it fills this frame, and only then binds the
     * coupons.
     */
    private void addThreeCoupons(long saleId, List<SaleCouponData> coupons) {
        CouponThreeView threeView = new CouponThreeView(getContext());
        addView(threeView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        threeView.bindCoupons(saleId, coupons);
    }

    private void addTwoCoupons(long saleId, List<SaleCouponData> coupons) {
        CouponTwoView twoView = new CouponTwoView(getContext());
        addView(twoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        twoView.bindCoupons(saleId, coupons);
    }

    private void addSingleCoupon(long saleId, SaleCouponData coupon) {
        CouponSingleView singleView = new CouponSingleView(getContext());
        addView(singleView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        singleView.bindCoupon(saleId, coupon);
    }

    /**
     * One coupon, inflated from view_mall_coupon_single directly into this row. The row itself is
     * both the click target and the owner of the holder tag, so the holder looks up its text views
     * among the row's children.
     */
    class CouponSingleView extends LinearLayout {

        public CouponSingleView(Context context) {
            this(context, null);
        }

        public CouponSingleView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public CouponSingleView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            LayoutInflater.from(context).inflate(R.layout.view_mall_coupon_single, this);
            setOrientation(HORIZONTAL);
            setTag(new CouponViewHolder(CouponSingleView.this));
        }

        /**
         * A null coupon leaves the inflated texts untouched but still makes the row clickable.
         * Such a click reports the holder's defaults: mall id 0, sale id 0 and a null identifier.
         */
        public void bindCoupon(long saleId, SaleCouponData coupon){
            setOnClickListener(itemClickListener);
            if(coupon != null){
                MallCouponModel model = coupon.getModel();
                ((CouponViewHolder)getTag()).bind(saleId, model);
            }
        }

    }

    /**
     * Three-cell row built from view_mall_coupon_three. The first and last cells are created once,
     * with start and end backgrounds. Middle cells are inflated anew on each bind, with the middle
     * background.
     */
    class CouponThreeView extends LinearLayout {

        private View firstView;
        private View lastView;

        public CouponThreeView(Context context) {
            this(context, null);
        }

        public CouponThreeView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public CouponThreeView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            firstView = LayoutInflater.from(context).inflate(R.layout.view_mall_coupon_three, null);
            firstView.setTag(new CouponViewHolder(firstView));
            firstView.setBackgroundResource(R.drawable.mall_coupon_start);
            lastView = LayoutInflater.from(context).inflate(R.layout.view_mall_coupon_three, null);
            lastView.setTag(new CouponViewHolder(lastView));
            lastView.setBackgroundResource(R.drawable.mall_coupon_end);
        }

        /**
         * Lays out coupons with equal weights and a divider between neighbours. Index 0 always
         * uses firstView and the final index uses lastView, so with the three-item list from
         * setInfo, index 1 becomes a fresh middle cell. Null entries are skipped. Children are
         * cleared first because the reused first and last cells can only be added while they have
         * no parent.
         */
        public void bindCoupons(long saleId, List<SaleCouponData> coupons){
            if(coupons == null){
                return;
            }
            removeAllViews();
            for(int i = 0; i < coupons.size(); i++){
                SaleCouponData coupon = coupons.get(i);
                if(coupon == null){
                    continue;
                }
                View view;
                if(i == 0){ //第一个
                    view = firstView;
                } else if(i == coupons.size() - 1){ //最后一个
                    view = lastView;
                } else { //中间的
                    view = LayoutInflater.from(getContext()).inflate(R.layout.view_mall_coupon_three, null);
                    view.setBackgroundResource(R.drawable.mall_coupon_middle);
                    view.setTag(new CouponViewHolder(view));
                }
                MallCouponModel model = coupon.getModel();
                ((CouponViewHolder)view.getTag()).bind(saleId, model);
                // A width of 0 with weight 1 gives each cell an equal share of the width left
                // after the dividers.
                LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
                lp.weight = 1;
                addView(view, lp);
                view.setOnClickListener(itemClickListener);
                // A divider follows every cell except the one at the last index.
                if(i < coupons.size() - 1){
                    addView(getDivider());
                }
            }
        }
    }

    /**
     * Two-cell row whose cells, divider and click listeners are set up once in the constructor;
     * binding only updates the holders' texts.
     */
    class CouponTwoView extends LinearLayout {

        private View startView;
        private View endView;

        public CouponTwoView(Context context) {
            this(context, null);
        }

        public CouponTwoView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public CouponTwoView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            setOrientation(HORIZONTAL);
            startView = LayoutInflater.from(context).inflate(R.layout.view_mall_coupon_two, null);
            startView.setTag(new CouponViewHolder(startView));
            startView.setBackgroundResource(R.drawable.mall_coupon_start);
            endView = LayoutInflater.from(context).inflate(R.layout.view_mall_coupon_two, null);
            endView.setTag(new CouponViewHolder(endView));
            endView.setBackgroundResource(R.drawable.mall_coupon_end);
            LayoutParams leftParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            leftParams.weight = 1;
            addView(startView, leftParams);
            addView(getDivider());
            LayoutParams rightParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            rightParams.weight = 1;
            addView(endView, rightParams);
            startView.setOnClickListener(itemClickListener);
            endView.setOnClickListener(itemClickListener);
        }

        /**
         * Reads indexes 0 and 1 without checking the size, so callers must pass at least two
         * items, as setInfo does. A null entry leaves that cell's texts unchanged, but the cell
         * stays clickable.
         */
        public void bindCoupons(long saleId, List<SaleCouponData> coupons){
            if(coupons == null){
                return;
            }
            SaleCouponData leftCoupon = coupons.get(0);
            SaleCouponData rightCoupon = coupons.get(1);
            CouponViewHolder leftHolder = (CouponViewHolder) startView.getTag();
            if(leftCoupon != null){
                leftHolder.bind(saleId, leftCoupon.getModel());
            }
            CouponViewHolder rightHolder = (CouponViewHolder) endView.getTag();
            if(rightCoupon != null){
                rightHolder.bind(saleId, rightCoupon.getModel());
            }
        }

    }

    /**
     * Holds the text views of one coupon cell and the ids reported on click. Any text view not
     * found in the layout stays null and is skipped by bind.
     */
    class CouponViewHolder {
        long mallId = 0;
        String couponIdentify;
        long saleId;
        TextView titleView; //标题
        TextView priceView; //优惠面值
        TextView conditionView; //使用条件
        TextView validPeriodView; //有效期

        /**
         * A null parent leaves every view null, so bind would only store the ids.
         */
        CouponViewHolder(View parent) {
            if (parent == null) {
                return;
            }
            titleView = (TextView) parent.findViewById(R.id.tv_mall_coupon_title);
            priceView = (TextView) parent.findViewById(R.id.tv_mall_coupon_price);
            conditionView = (TextView) parent.findViewById(R.id.tv_mall_coupon_condition);
            validPeriodView = (TextView) parent.findViewById(R.id.tv_mall_coupon_valid_period);
        }

        /**
         * Stores the ids first, then fills each text. A null or empty title keeps the previous
         * text. A null fee shows 0, and a null condition is treated as 0, which shows the
         * no-condition string.
         */
        public void bind(long saleId, MallCouponModel coupon) {
            if (coupon == null) {
                return;
            }
            this.saleId = saleId;
            couponIdentify = coupon.getCouponIdentify();
            if (coupon.getMid() != null){
                mallId = coupon.getMid();
            }
            if (titleView != null && !TextUtils.isEmpty(coupon.getTitle())) {
                titleView.setText(coupon.getTitle());
            }
            if (priceView != null) {
                if (coupon.getFee() != null) {
                    priceView.setText(formatPrice(coupon.getFee()));
                } else {
                    priceView.setText("0");
                }
            }
            if (conditionView != null) {
                long condition = coupon.getCondition() != null ? coupon.getCondition() : 0;
                conditionView.setText(formatCondition(condition));
            }
            if (validPeriodView != null) {
                Date startDate = coupon.getStartTime();
                Date endDate = coupon.getEndTime();
                // The period is written only when both dates exist; otherwise the earlier text
                // stays. Only the month's leading zero is removed, so 03.05 to 12.31 becomes
                // 3.05-12.31.
                if (startDate != null && endDate != null) {
                    String start = TimeUtils.getDateFormat(startDate, "MM.dd");
                    String end = TimeUtils.getDateFormat(endDate, "MM.dd");
                    if (start.startsWith("0")) {
                        start = start.replaceFirst("0", "");
                    }
                    if (end.startsWith("0")) {
                        end = end.replaceFirst("0", "");
                    }
                    validPeriodView.setText(start + "-" + end);
                }
            }
        }
    }

    /**
     * Divides by 100 and uses only the decimals needed: 1500 gives 15, 1550 gives 15.5 and 1555
     * gives 15.55. The default locale decides the decimal separator.
     */
    private String formatPrice(long price) {
        if(price % 100 == 0){ //整元
            return String.valueOf(price / 100);
        } else if(price % 10 == 0){ //几毛钱的
            return String.format(Locale.getDefault(), "%.1f", (float) price / 100);
        } else {
            return String.format(Locale.getDefault(), "%.2f", (float) price / 100);
        }
    }

    /**
     * Uses the same three-way split as formatPrice but inserts the value into a resource format
     * string. For example, 20000 passes the long 200 to the whole-number format, 2050 passes 20.5
     * and 2055 passes 20.55 to the decimal formats. Zero returns the no-condition text.
     */
    private String formatCondition(long condition){
        if(condition == 0){
            return getResources().getString(R.string.no_condition);
        } else if(condition % 100 == 0){
            return String.format(Locale.getDefault(),
                    getResources().getString(R.string.str_mall_coupon_condition_5), condition / 100);
        } else if(condition % 10 == 0){
            return String.format(Locale.getDefault(),
                    getResources().getString(R.string.str_mall_coupon_condition_6), (float) condition / 100);
        } else {
            return String.format(Locale.getDefault(),
                    getResources().getString(R.string.str_mall_coupon_condition_7), (float) condition / 100);
        }
    }

    /**
     * Builds a new divider on every call, since one view can sit in only one parent. Its
     * LinearLayout params are set here because callers add it without params. It spans the row
     * height with 10dp of padding at top and bottom, is stretched by FIT_XY, and takes its side
     * margins from resources.
     */
    private ImageView getDivider(){
        ImageView divider = new ImageView(getContext());
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int margin = getContext().getResources().getDimensionPixelOffset(R.dimen.mall_coupon_divider_margin);
        lp.setMargins(margin, 0, margin, 0);
        divider.setLayoutParams(lp);
        divider.setPadding(0, ScreenUtils.dp2px(getContext(), 10), 0, ScreenUtils.dp2px(getContext(), 10));
        divider.setImageResource(R.drawable.mall_coupon_divider);
        return divider;
    }

    /**
     * Receives the ids of the tapped coupon; mallId is 0 when no bound model supplied a mid.
     */
    public interface OnCouponViewClickListener {
        void onCouponViewClick(long mallId, long saleId, String couponIdentify);
    }

}
