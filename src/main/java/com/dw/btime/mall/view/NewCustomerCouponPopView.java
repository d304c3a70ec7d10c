/*
 * Pop-up panel listing the coupons a new customer received. setInfo turns each non-null CouponVO
 * into a MallCommonCouponItem of view type 1, appends a type-2 DivItem spacer and hands the list
 * to CouponAdapter, which inflates a coupon holder or a divider holder for each type. The number
 * of coupons also decides the list height and the confirm button's bottom margin. setInfo depends
 * on onFinishInflate having run, since that is where the item list is created.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.adapter.DivItem;
import com.dw.btime.base_library.adapter.holder.RecyclerDivHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.dto.mall.CouponGiftReceiveRst;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallCommonCouponItem;
import com.dw.core.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

public class NewCustomerCouponPopView extends RelativeLayout {

    /**
     * Shared by reference with CouponAdapter, so clearing and refilling it here changes the
     * adapter's data directly.
     */
    private List<BaseItem> items;
    private RecyclerListView couponList;
    private CouponAdapter adapter;
    private TextView confirmView;

    public NewCustomerCouponPopView(Context context) {
        this(context, null);
    }

    public NewCustomerCouponPopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewCustomerCouponPopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        couponList = findViewById(R.id.coupon_list);
        confirmView = findViewById(R.id.coupon_confirm);
        DWViewUtils.setOnTouchListenerReturnTrue(findViewById(R.id.coupon_list_ll));
        // With no item animator, notifyDataSetChanged redraws without change animations.
        couponList.setItemAnimator(null);
        couponList.setLayoutManager(new LinearLayoutManager(getContext()));
        items = new ArrayList<>();
    }

    public void setInfo(List<CouponGiftReceiveRst.CouponVO> couponVOList) {
        // Counts only non-null coupons; the spacer is not included.
        int size = 0;
        // Null or empty input leaves the previous items and the adapter untouched, but the layout
        // code below still runs with a size of 0.
        if (ArrayUtils.isNotEmpty(couponVOList)) {
            items.clear();
            for (int i = 0; i < couponVOList.size(); i++) {
                if (couponVOList.get(i) != null) {
                    MallCommonCouponItem item = new MallCommonCouponItem(1, couponVOList.get(i));
                    items.add(item);
                    size ++;
                }
            }
            if (ArrayUtils.isNotEmpty(items)) {
                // Adds a spacer, sized by the bottom-padding dimension, after the last coupon;
                // type 2 routes it to the divider holder.
                items.add(new DivItem(2, getResources().getDimensionPixelOffset(R.dimen.mall_home_coupon_pop_bottom), 0));
                // The first call creates and attaches the adapter; later calls only notify it,
                // since the list object stays the same.
                if (adapter == null) {
                    adapter = new CouponAdapter(couponList, items);
                    couponList.setAdapter(adapter);
                }else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        ViewGroup.LayoutParams params = confirmView.getLayoutParams();
        if (params != null) {
            // The cast assumes the confirm view sits inside a FrameLayout.
            FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) params;
            // With more than three coupons, for example four, the list is capped at the maximum
            // height and scrolls, and the button margin is 15 dp. With three or fewer, the list
            // wraps its content and the margin is 24 dp.
            if (size > 3) {
                frameLayoutParams.bottomMargin = BTScreenUtils.dp2px(getContext(), 15);
            } else {
                frameLayoutParams.bottomMargin = BTScreenUtils.dp2px(getContext(), 24);
            }
            confirmView.setLayoutParams(frameLayoutParams);
        }
        // Applies the same count rule to the list height; this cast also assumes a FrameLayout
        // parent.
        params = (FrameLayout.LayoutParams) couponList.getLayoutParams();
        if (params != null) {
            if (size > 3) {
                params.height = getResources().getDimensionPixelOffset(R.dimen.mall_home_coupon_pop_list_max_h);
            } else {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            couponList.setLayoutParams(params);
        }
    }

    static class CouponHolder extends BaseRecyclerHolder {
        private TextView thresholdView;
        private TextView priceView;
        private TextView sideView;
        private TextView timeView;
        private TextView priceFixView;

        public CouponHolder(View itemView) {
            super(itemView);
            thresholdView = itemView.findViewById(R.id.threshold_tv);
            priceView = itemView.findViewById(R.id.price);
            sideView = itemView.findViewById(R.id.side_tv);
            timeView = itemView.findViewById(R.id.time_tv);
            priceFixView = itemView.findViewById(R.id.pricefix);
        }

        public void bind(MallCommonCouponItem item) {
            if (null == item) {
                return;
            }
            // An empty prefix hides its view so that no gap remains; recycled holders are reset in
            // either case.
            String priceFix = item.amountPrefix;
            if (TextUtils.isEmpty(priceFix)) {
                DWViewUtils.setViewGone(priceFixView);
            }else {
                priceFixView.setText(priceFix);
                DWViewUtils.setViewVisible(priceFixView);
            }
            DWViewUtils.setTextView(priceView, item.amount);
            DWViewUtils.setTextView(thresholdView, item.threshold);
            DWViewUtils.setTextView(sideView, item.title);
            DWViewUtils.setTextView(timeView, item.desc);
        }

    }

    static class CouponAdapter extends BaseRecyclerAdapter {

        public CouponAdapter(RecyclerListView listView, List<BaseItem> items) {
            super(listView);
            this.items = items;
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 gets the coupon layout; any other type, including the spacer's type 2, gets
            // the divider layout.
            if (viewType == 1) {
                View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mall_new_customer_pop_coupon_holder, parent, false);
                BaseRecyclerHolder holder = new CouponHolder(contentView);
                return holder;
            }else {
                View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_holder_div, parent, false);
                RecyclerDivHolder holder = new RecyclerDivHolder(contentView);
                return holder;
            }
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            BaseItem item = getItem(position);
            // Dispatches by holder class; the item casts rely on setInfo pairing type 1 with
            // coupon items and type 2 with DivItem.
            if (holder instanceof CouponHolder) {
                ((CouponHolder) holder).bind((MallCommonCouponItem) item);
            }else if (holder instanceof RecyclerDivHolder) {
                ((RecyclerDivHolder) holder).setDivStyle((DivItem) item);
            }
        }
    }

}
