/*
 * Binds a coupon row in the coupon pop-up: a receive button whose look depends on whether the
 * coupon is received, plus price prefix, price, title, description and validity text from the
 * coupon detail. A button click is passed to the adapter's listener through handleClick.
 */
package com.dw.btime.mall.adapter.holder.couponpop;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.dto.mall.MallItemDetailCoupon;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.PopCouponAdapter;
import com.dw.btime.mall.item.PopCouponItem;

public class CouponPopCouponHolder extends BaseRecyclerHolder {
    private TextView titleTv;
    private TextView priceTv;
    private TextView sideTv;
    private TextView btnView;
    private TextView timeTv;
    private TextView priceFixTv;

    public CouponPopCouponHolder(View itemView) {
        super(itemView);
        titleTv = (TextView) findViewById(R.id.title_tv);
        priceTv = (TextView) findViewById(R.id.price);
        sideTv = (TextView) findViewById(R.id.side_tv);
        btnView = (TextView) findViewById(R.id.btn);
        timeTv = (TextView) findViewById(R.id.time_tv);
        priceFixTv = (TextView) findViewById(R.id.pricefix);
    }

    public void setInfo(PopCouponItem item, PopCouponAdapter.OnItemViewClickListener listener) {
        // A missing item or coupon detail leaves the views as previously bound.
        if (item == null || item.detailItem == null) {
            return;
        }
        MallItemDetailCoupon coupon = item.detailItem;
        // The click listener is replaced on every bind, so a recycled row never calls back with an
        // older item.
        btnView.setOnClickListener(v -> handleClick(listener, item, v));
        if (item.isReceived()) {
            // This runs after setOnClickListener, which makes a view clickable. Reversing the
            // order would leave a received coupon's button clickable.
            btnView.setClickable(false);
            btnView.setText(R.string.mall_detail_coupon_pop_has_received);
            btnView.setTextColor(getResources().getColor(R.color.mall_coupon_disable_text));
            btnView.setBackground(getContext().getResources().getDrawable(R.drawable.bg_coupon_btn_no_coupon));
        } else {
            btnView.setClickable(true);
            btnView.setText(R.string.str_coupon_get);
            btnView.setTextColor(getResources().getColor(R.color.text_white));
            btnView.setBackground(getContext().getResources().getDrawable(R.drawable.bg_coupon_btn_has_coupon));
        }

        String pricePrefix = coupon.getPricePrefix();
        priceFixTv.setText(pricePrefix);
        // The prefix view is hidden when the prefix is null or empty.
        DWViewUtils.setViewVisibleOrGone(priceFixTv, !TextUtils.isEmpty(pricePrefix));
        priceTv.setText(coupon.getPrice());
        titleTv.setText(coupon.getCouponTitle());
        sideTv.setText(coupon.getDesc());
        timeTv.setText(coupon.getEffectiveTime());
    }

    /**
     * A null listener makes the click a no-op. The view argument is not used.
     */
    private static void handleClick(PopCouponAdapter.OnItemViewClickListener listener, PopCouponItem item, View view) {
        if (listener != null) {
            listener.onCouponClick(item);
        }
    }
}
