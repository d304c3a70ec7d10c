/*
 * Binds the coupon row of the order screen, in one of two modes. In multi-coupon mode it shows the
 * item's own title and description with a "more" arrow. Otherwise it describes the single coupon
 * in use: amounts are stored in hundredths, divided by 100 and formatted to two decimals. The
 * arrow appears only when other usable coupons exist. Data that is not a MallOrderCouponItem
 * leaves the views unchanged.
 */
package com.dw.btime.mall.adapter.holder;

import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.dto.mall.MallCouponData;
import com.dw.btime.dto.mall.MallCouponItem;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallOrderCouponItem;

import java.util.List;

public class CouponItemHolder extends BaseRecyclerHolder {
    TextView infoText;
    TextView valueText;

    public CouponItemHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.mall_order_coupon_list_item, parent, false));
        infoText = itemView.findViewById(R.id.tv_info);
        valueText = itemView.findViewById(R.id.tv_value);
    }

    public void setInfo(BaseItem data) {
        if (data instanceof MallOrderCouponItem) {
            MallOrderCouponItem item = (MallOrderCouponItem) data;
            if (item.allowMultiCoupon) {
                DWViewUtils.setTextView(infoText, item.title);
                DWViewUtils.setTextView(valueText, item.desc);
                valueText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_list_more, 0);
            } else {
                MallCouponData useCoupon = item.useCoupon;
                List<MallCouponItem> mCanUserCouponItems = item.mCanUserCouponItems;
                if (useCoupon != null) {
                    // Missing values stay 0. For example, a fee of 500 becomes 5.00 and a
                    // condition of 10000 becomes 100.00.
                    float fee = 0;
                    float condition = 0;
                    float discount = 0;
                    if (useCoupon.getModel() != null && useCoupon.getModel().getFee() != null) {
                        fee = useCoupon.getModel().getFee() / 100.0f;
                    }
                    if (useCoupon.getModel() != null && useCoupon.getModel().getCondition() != null) {
                        condition = useCoupon.getModel().getCondition() / 100.0f;
                    }
                    if (useCoupon.getDiscount() != null) {
                        discount = useCoupon.getDiscount() / 100.0f;
                    }
                    // The info text is chosen in order: the model's useTitle if set; then the
                    // conditional text with condition and fee when condition > 0; then the
                    // fee-only text when a model exists; otherwise a no-condition prefix plus the
                    // fee-only text, where the fee is always 0.00 because it can only be read from
                    // the model.
                    if (useCoupon.getModel() != null && !TextUtils.isEmpty(useCoupon.getModel().getUseTitle())) {
                        infoText.setText(useCoupon.getModel().getUseTitle());
                    }else{
                        if (condition > 0) {
                            infoText.setText(getResources().getString(R.string.str_mall_coupon_condition_2, String.format("%.2f", condition), String.format("%.2f", fee)) + getResources().getString(R.string.str_mall_coupon));
                        } else {
                            if (useCoupon.getModel() != null) {
                                infoText.setText(getResources().getString(R.string.str_mall_coupon_condition_3, String.format("%.2f", fee)) + getResources().getString(R.string.str_mall_coupon));
                            } else {
                                infoText.setText(getResources().getString(R.string.str_mall_coupon_no_condition) + getResources().getString(R.string.str_mall_coupon_condition_3, String.format("%.2f", fee)) + getResources().getString(R.string.str_mall_coupon));
                            }
                        }
                    }
                    // The value text is the save label followed by the discount as a price; for
                    // example, a discount of 350 shows 3.50.
                    String tmpStr = getResources().getString(R.string.str_mall_save) + getResources().getString(R.string.str_mall_price, String.format("%.2f", discount));
                    SpannableString ss = new SpannableString(tmpStr);
                    valueText.setText(ss);
                } else {
                    // With no coupon in use, the info text says so and the value is blanked.
                    infoText.setText(R.string.str_mall_coupon_use_not);
                    valueText.setText("");
                }

                // The arrow hints that another coupon can be picked; with no usable coupons, every
                // compound drawable is removed.
                if (mCanUserCouponItems != null && !mCanUserCouponItems.isEmpty()) {
                    valueText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_list_more, 0);
                } else {
                    valueText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        }
    }
}
