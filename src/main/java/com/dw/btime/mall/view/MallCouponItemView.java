/*
 * Renders one coupon row: name, validity dates, value, spend condition, a status badge and an
 * optional select icon. setInfo binds a MallCouponUIItem and stores its cid in couponId, and both
 * click listeners report that id, so a recycled row reports the coupon it currently shows. The
 * time view is reset before updateStatus runs, so only status 1 turns the validity line into a
 * detail link. Clicks go to the OnDetailClickListener and OnSelectListener set by the owner.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.engine.CloudCommand;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallCouponUIItem;
import com.dw.core.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MallCouponItemView extends LinearLayout {

    private ImageView selectView;
    private TextView nameView;
    private TextView timeView;
    private TextView fullPriceView;
    private TextView valueUnitView;
    private TextView valueView;
    private ImageView statusView;
    private View priceLayout;
    private OnDetailClickListener detailListener;
    private OnSelectListener selectListener;
    private long couponId;
    // Created once and set on the time view only for used coupons. Like the select listener, it
    // reads couponId at click time.
    private final View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (detailListener != null) {
                detailListener.onDetail(couponId);
            }
        }
    };

    public MallCouponItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.mall_coupon_list_item, this, true);
        selectView = rootView.findViewById(R.id.coupon_select_iv);
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onSelect(couponId);
                }
            }
        });
        nameView = rootView.findViewById(R.id.tv_name);
        timeView = rootView.findViewById(R.id.tv_time);
        fullPriceView = rootView.findViewById(R.id.tv_full_price);
        valueUnitView = rootView.findViewById(R.id.tv_value_unit);
        valueView = rootView.findViewById(R.id.tv_value);
        statusView = rootView.findViewById(R.id.iv_status);
        priceLayout = rootView.findViewById(R.id.rl_prive);
    }

    private void updateSelectIcon(boolean selected) {
        if (selected) {
            selectView.setImageResource(R.drawable.ic_mall_coupon_checked);
        } else {
            selectView.setImageResource(R.drawable.ic_mall_coupon_unselect);
        }
    }

    public void setSelectViewVisible(boolean isVisible) {
        selectView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * A null item leaves the row unchanged.
     */
    public void setInfo(MallCouponUIItem uiItem) {
        if (uiItem != null) {
            couponId = uiItem.cid;

            // The name falls back in order: the model title, then the seller nick plus the coupon
            // suffix string. It is empty text when a seller exists without a nick, and the suffix
            // alone when there is no seller.
            if (uiItem.model != null && ! TextUtils.isEmpty(uiItem.model.getTitle())) {
                nameView.setText(uiItem.model.getTitle());
            } else {
                if (uiItem.seller != null) {
                    if (!TextUtils.isEmpty(uiItem.seller.getNick())) {
                        nameView.setText(uiItem.seller.getNick() + getResources().getString(R.string.str_mall_coupon));
                    } else {
                        nameView.setText("");
                    }
                } else {
                    nameView.setText(R.string.str_mall_coupon);
                }
            }

            String validity = formatValidity(uiItem);
            // Set in the not-used style first, so a recycled row loses any earlier detail link.
            // updateStatus may switch it back below.
            updateTimeView(false, validity);

            if (uiItem.model != null) {
                // Without a prefix unit the value is shown alone at 20sp; with one, it is shown at
                // 28sp next to the unit. With no model, both views keep their previous text.
                if (TextUtils.isEmpty(uiItem.model.getCouponUsagePrefix())) {
                    valueUnitView.setText("");
                    ViewUtils.setViewGone(valueUnitView);
                    valueView.setTextSize(20.0f);
                } else {
                    valueUnitView.setText(uiItem.model.getCouponUsagePrefix());
                    ViewUtils.setViewVisible(valueUnitView);
                    valueView.setTextSize(28.0f);
                }
                if (TextUtils.isEmpty(uiItem.model.getCouponUsage())) {
                    valueView.setText("");
                } else {
                    valueView.setText(uiItem.model.getCouponUsage());
                }
            }

            float price = 0;
            String fullValue = "";
            if (uiItem.model != null) {
                // The des text wins. Otherwise getCondition is divided by 100, so 9900 becomes
                // 99.0 and is written into str_mall_coupon_condition as "99.0" via String.valueOf.
                // A missing or zero condition falls back to str_mall_coupon_condition_4.
                if (!TextUtils.isEmpty(uiItem.model.getDes())) {
                    fullValue = uiItem.model.getDes();
                } else {
                    if (uiItem.model.getCondition() != null) {
                        long c = uiItem.model.getCondition();
                        float temp = (float)c;
                        temp /= 100.0f;
                        price = temp;
                    }
                }
            }
            if (TextUtils.isEmpty(fullValue)) {
                if (price <= 0) {
                    fullValue = getResources().getString(R.string.str_mall_coupon_condition_4);
                } else {
                    fullValue = getResources().getString(R.string.str_mall_coupon_condition, String.valueOf(price));
                }
            }
            fullPriceView.setText(fullValue);
            // Text longer than 10 characters drops to 10sp; anything shorter uses 11sp.
            if(fullPriceView.getText().toString().length() > 10){
                fullPriceView.setTextSize(10);
            }else{
                fullPriceView.setTextSize(11);
            }

            updateStatus(uiItem, validity);
            updateSelectIcon(uiItem.selected);
        }
    }

    private void updateStatus(MallCouponUIItem uiItem, String validity) {
        // For status 0 the multi-select badge takes priority. Otherwise the expiry badge shows
        // when the end time is 3 days or less away by server time, which includes already-past
        // ends with negative days. Status 1 also turns the time view into the detail link. Any
        // other status hides the badge but leaves the background as it was.
        if (uiItem.status == 0) {
            priceLayout.setBackgroundResource(R.drawable.bg_mall_coupon_enable);
            if(uiItem.canMultiSelect){
                statusView.setVisibility(View.VISIBLE);
                statusView.setImageResource(R.drawable.ic_mall_coupon_can_multi);
            }else {
                if (uiItem.model != null && uiItem.model.getEndTime() != null) {
                    float days = daysUntil(uiItem.model.getEndTime());
                    if (days <= 3) {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setImageResource(R.drawable.ic_mall_coupon_will_outdate);
                    } else {
                        statusView.setVisibility(View.GONE);
                    }
                } else {
                    statusView.setVisibility(View.GONE);
                }
            }
        }else if (uiItem.status == 1) {
            priceLayout.setBackgroundResource(R.drawable.bg_mall_coupon_disable);
            statusView.setVisibility(View.VISIBLE);
            statusView.setImageResource(R.drawable.ic_mall_coupon_used);
            updateTimeView(true, validity);
        } else if (uiItem.status == 2) {
            priceLayout.setBackgroundResource(R.drawable.bg_mall_coupon_disable);
            statusView.setVisibility(View.VISIBLE);
            statusView.setImageResource(R.drawable.ic_mall_coupon_outdate);
        } else {
            statusView.setVisibility(View.GONE);
        }
    }

    private void updateTimeView(boolean used, String validity) {
        if (!used) {
            timeView.setTextColor(getResources().getColor(R.color.text_primary));
            timeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            timeView.setOnClickListener(null);
            // setOnClickListener makes a view clickable even with a null listener, so clickable is
            // cleared afterwards.
            timeView.setClickable(false);
        } else {
            timeView.setTextColor(getResources().getColor(R.color.mall_title_bar_bg));
            timeView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_mall_coupon_used_arrow, 0);
            timeView.setOnClickListener(detailClickListener);
        }
        timeView.setText(validity);
    }

    public void setOnDetailClickListener(OnDetailClickListener listener) {
        detailListener = listener;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    /**
     * A missing end time falls back to the current device time. With a start time, the result is
     * "start - end" in the resource date pattern. Without one, the end alone is inserted into
     * str_mall_coupon_validity. No model returns null, which the time view shows as empty.
     */
    private String formatValidity(MallCouponUIItem item) {
        String result = null;
        if (item != null && item.model != null) {
            Date startTime = item.model.getStartTime();
            Date endTime = null;
            if (item.model.getEndTime() == null) {
                endTime = new Date();
            } else {
                endTime = item.model.getEndTime();
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(R.string.str_my_coupon_date_format));
            if (startTime != null) {
                result = dateFormat.format(startTime) + " - " + dateFormat.format(endTime);
            } else {
                result = getResources().getString(R.string.str_mall_coupon_validity, dateFormat.format(endTime));
            }
        }
        return result;
    }

    /**
     * Returns fractional days from server time to date, so an end 36 hours ahead gives 1.5 and a
     * past end gives a negative value. A null date uses the device clock, so the result is only
     * the device-to-server clock offset.
     */
    private float daysUntil(Date date) {
        Long out = CloudCommand.getCurrentServerTime();
        Date now = new Date(out);
        if (date == null) {
            date = new Date();
        }
        float diff = date.getTime() - now.getTime();
        diff = diff / (1000 * 60 * 60 * 24.0f);
        return diff;
    }


    /**
     * Implemented by MallCouponBaseView, which receives the cid of the bound coupon.
     */
    public interface OnDetailClickListener {
        void onDetail(long id);
    }

    public interface OnSelectListener {
        void onSelect(long id);
    }
}
