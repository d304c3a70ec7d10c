/*
 * Shows the outcome of a mall payment: a success or failure header, the receiver's name, phone and
 * address, the amount paid, a tip, a customer-service line and a row of selectable pay modes.
 * setInfo is the main entry. It stores the selected pay type, calls updateViews, then
 * updatePayItemView, then setTradePayResult, and finally sets the description and divider
 * visibility itself. The pay-mode rows and the selection share the payType field: rows are drawn
 * from it, and tapping a row writes it, tells the listener and repaints every tagged row's state
 * icon. Button taps go to an OnPayResultInfoClickListener and are dropped while none is set.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.dto.mall.sale.TradePayResult;
import com.dw.btime.dto.pay.MallTradePayInfo;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.PayResultInfoItem;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.ViewUtils;

import java.util.List;

public class PayResultView extends LinearLayout implements View.OnClickListener{
    private TextView nameView;
    private TextView phoneView;
    private TextView addressView;
    private TextView paymentView;
    private ImageView payStateIcon;
    private TextView payStateText;
    private TextView failedTipView;
    private View bottomDiv;
    private View succeedView;
    private View failedView;
    private Button homePageButton;
    private LinearLayout payModeContainer;
    /**
     * May be null; every callback site checks it and does nothing when it is unset.
     */
    private OnPayResultInfoClickListener listener;
    /**
     * Selected pay type code, compared with the codes createPayModeView assigns (2, 10, or 0 for
     * any other type) to decide which row shows the selected icon.
     */
    private int payType;
    private TextView desView;

    /**
     * onPayTypeChange receives the code of the tapped row, and onHomePageClick receives the URL
     * given to the latest updateViews call, which may be null.
     */
    public interface OnPayResultInfoClickListener {
        void onOrderClick();
        void onPayClick();
        void onHomePageClick(String url);
        void onPayTypeChange(int type);
    }

    public PayResultView(Context context) {
        this(context, null);
    }

    public PayResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews must run after inflate, because it looks up ids inside the layout that inflate has
     * just added to this view.
     */
    public PayResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_item_pay_result, this);

        initViews();
    }

    /**
     * 初始化控件
     */

    private void initViews() {
        payModeContainer = findViewById(R.id.viewgroup);
        payStateIcon = findViewById(R.id.iv_pay_state);
        payStateText = findViewById(R.id.tv_pay_state);
        succeedView = findViewById(R.id.view_succeed);
        failedView = findViewById(R.id.view_failed);
        // Only the order and pay buttons are routed to onClick; the home-page button gets its own
        // listener in updateViews, because its callback needs the URL.
        View orderButton = findViewById(R.id.btn_order);
        orderButton.setOnClickListener(this);
        homePageButton = findViewById(R.id.btn_home_page);
        View payButton = findViewById(R.id.btn_pay);
        payButton.setOnClickListener(this);
        nameView = findViewById(R.id.tv_name);
        phoneView = findViewById(R.id.tv_phone);
        addressView = findViewById(R.id.tv_address);
        paymentView = findViewById(R.id.tv_payment);
        failedTipView = findViewById(R.id.tv_failed_tip);
        desView = findViewById(R.id.tv_des);
        bottomDiv = findViewById(R.id.bottom_div);
    }

    /**
     * Dispatches by view id, and any id other than the order and pay buttons does nothing.
     */
    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_order) {
            listener.onOrderClick();
        } else if (id == R.id.btn_pay) {
            listener.onPayClick();
        }
    }

    public void setInfo(PayResultInfoItem item) {
        // A null item leaves the view unchanged. payType is stored before updatePayItemView runs,
        // so the new rows are drawn with the right selection.
        if(item != null) {
            this.payType = item.payType;
            TradePayResult tradePayResult = item.result;
            this.updateViews(item.isPaySucceed,
                tradePayResult == null ? null : tradePayResult.getToBuyBtnTitle(),
                tradePayResult != null ? tradePayResult.getToBuyUrl() : null);
            this.updatePayItemView(item.mallTradePayInfos);
            this.setTradePayResult(item.result);
            // This runs after setTradePayResult, so it decides desView's final visibility. desView
            // is hidden only for a success that has recommended goods, and is shown otherwise,
            // even when setTradePayResult found no customer-service text.
            if (item.isPaySucceed && !item.isRecommendGoodEmpty) {
                ViewUtils.setViewGone(desView);
            }else {
                ViewUtils.setViewVisible(desView);
            }
            if (item.needBottomDiv){
                DWViewUtils.setViewVisible(bottomDiv);
            }else {
                DWViewUtils.setViewGone(bottomDiv);
            }
        }
    }

    /**
     * 设置数据源
     */
    public void setTradePayResult(TradePayResult tradePayResult) {
        // A null result leaves every field as it was. Each text field below is hidden when its
        // value is empty, and otherwise shown with the value put into its formatted string
        // resource.
        if (tradePayResult == null) {
            return;
        }
        if (nameView != null) {
            if (!TextUtils.isEmpty(tradePayResult.getReceiverName())) {
                nameView.setText(getResources().getString(R.string.str_mall_pay_result_name, tradePayResult.getReceiverName()));
                nameView.setVisibility(VISIBLE);
            } else {
                nameView.setVisibility(View.GONE);
            }
        }
        if (phoneView != null) {
            if (!TextUtils.isEmpty(tradePayResult.getReceiverPhone())) {
                phoneView.setText(getResources().getString(R.string.str_mall_pay_result_phone, tradePayResult.getReceiverPhone()));
                phoneView.setVisibility(VISIBLE);
            } else {
                phoneView.setVisibility(View.GONE);
            }
        }
        if (addressView != null) {
            if (!TextUtils.isEmpty(tradePayResult.getShipAddress())) {
                addressView.setText(getResources().getString(R.string.str_mall_pay_result_address, tradePayResult.getShipAddress()));
                addressView.setVisibility(VISIBLE);
            } else {
                addressView.setVisibility(View.GONE);
            }
        }
        if (failedTipView != null) {
            if (!TextUtils.isEmpty(tradePayResult.getTip())) {
                failedTipView.setText(tradePayResult.getTip());
                failedTipView.setVisibility(VISIBLE);
            } else {
                failedTipView.setVisibility(View.GONE);
            }
        }
        if (paymentView != null) {
            // The payment is divided by 100 and shown with two decimals. For example, 1999 becomes
            // 19.99, and a null payment shows 0.00.
            long price = 0;
            if (tradePayResult.getPayment() != null) {
                price = tradePayResult.getPayment();
            }
            float paySum = (price * 1f) / 100f;
            paymentView.setText(getResources().getString(R.string.str_mall_price, String.format("%.2f", paySum)));
        }

        // When setInfo is the caller, it overrides this visibility right after.
        if (desView != null) {
            if (!TextUtils.isEmpty(tradePayResult.getCustomerServiceInfo())) {
                desView.setText(tradePayResult.getCustomerServiceInfo());
                desView.setVisibility(VISIBLE);
            }else {
                desView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 创建支付item
     */
    private View createPayModeView(MallTradePayInfo payInfo) {
        // Inflates one pay-mode row, and a null entry yields null, which the caller skips. Types 2
        // and 10 get their own label, icon and code. Any other type keeps the layout's default
        // text and icon and gets code 0.
        if (payInfo == null) {
            return null;
        }
        View itemview = LayoutInflater.from(getContext()).inflate(R.layout.mall_pay_mode_item_in_result, null);
        TextView textView = itemview.findViewById(R.id.tv_title);
        ImageView stateBtn = itemview.findViewById(R.id.iv_state);
        ImageView iconView = itemview.findViewById(R.id.iv_icon);
        int type = 0;
        if (payInfo.getType() != null && payInfo.getType() == 2) {
            textView.setText(R.string.str_mall_order_detail_pay_type_1);
            iconView.setImageResource(R.drawable.ic_pay_mode_alipay);
            type = 2;
        } else if (payInfo.getType() != null && payInfo.getType() == 10) {
            textView.setText(R.string.str_mall_order_detail_pay_type_wx);
            iconView.setImageResource(R.drawable.ic_pay_mode_wechatpay);
            type = 10;
        }
        // The row starts selected when its code equals payType. When payType is 0, a row of an
        // unknown type also starts selected.
        if (payType == type) {
            stateBtn.setImageResource(R.drawable.ic_mall_card_default_sel);
        } else {
            stateBtn.setImageResource(R.drawable.ic_mall_card_default_nor);
        }

        // The row and its state icon each get a listener, so a tap on either one selects the mode.
        itemview.setOnClickListener(new OnPayModeClickListener(type));
        stateBtn.setOnClickListener(new OnPayModeClickListener(type));
        // Only rows with a known code are tagged. updatePaySelected skips untagged rows, so their
        // icon stays as drawn here.
        if (type > 0) {
            itemview.setTag(type);
        }

        return itemview;
    }

    /**
     * 筛选下支付数据源
     */
    private void filterPayInfos(List<MallTradePayInfo> tradePayInfoList) {
        // Changes the given list in place, so the caller's list loses the removed entries. Walking
        // from the end keeps the indices of entries not yet visited valid during removal. Any
        // entry whose resulting type is not 2 is removed, while null elements stay. Example: types
        // [10, null, 2] are visited as 2 (kept), then null (inherits 2, kept), then 10 (removed),
        // leaving [untyped, 2]. An untyped entry at the end sees type 0 and is removed.
        if (tradePayInfoList != null) {
            // the type carries over to entries without a type
            int type = 0;
            for (int i = tradePayInfoList.size() - 1; i >= 0; i--) {
                MallTradePayInfo payInfo = tradePayInfoList.get(i);
                if (payInfo != null) {
                    if (payInfo.getType() != null) {
                        type = payInfo.getType();
                    }
                    if (type != 2) {
                        tradePayInfoList.remove(i);
                    }
                }
            }
        }
    }

    /**
     * 更新支付布局
     */
    public void updatePayItemView(List<MallTradePayInfo> payInfos) {
        // Rebuilds the rows from scratch on every call. Filtering happens before the size check,
        // so the container is shown only when more than one entry survives the filter. With zero
        // or one entry, or a null list, it is hidden and left empty.
        if (payModeContainer == null) {
            return;
        }
        payModeContainer.removeAllViews();
        filterPayInfos(payInfos);
        //如果超过一种支付方式，则显示切换按钮，否则不显示
        if (payInfos != null && payInfos.size() > 1) {
            payModeContainer.setVisibility(VISIBLE);
            for (int i = 0; i < payInfos.size(); i++) {
                MallTradePayInfo payInfo = payInfos.get(i);
                View itemView = createPayModeView(payInfo);
                if (itemView != null) {
                    payModeContainer.addView(itemView);
                }
            }
        } else {
            payModeContainer.setVisibility(GONE);
        }
    }

    /**
     * Repaints the state icon of each tagged row from payType without rebuilding any rows. The tag
     * is unboxed to int; a tag that is not an Integer would throw ClassCastException, which the
     * catch prints before moving on.
     */
    public void updatePaySelected() {
        if (payModeContainer == null) {
            return;
        }
        int count = payModeContainer.getChildCount();

        for (int i = 0; i < count; i++) {
            View itemView = payModeContainer.getChildAt(i);
            if (itemView != null) {
                Object tag = itemView.getTag();
                if (tag != null) {
                    try {
                        ImageView stateBtn = itemView.findViewById(R.id.iv_state);

                        if (stateBtn != null) {
                            if (payType == (int)tag) {
                                stateBtn.setImageResource(R.drawable.ic_mall_card_default_sel);
                            } else {
                                stateBtn.setImageResource(R.drawable.ic_mall_card_default_nor);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Holds one row's code. On tap it first writes the code to the view's payType, so both the
     * listener callback and the repaint see the new value.
     */
    public class OnPayModeClickListener implements View.OnClickListener {
        private int payMode;

        public OnPayModeClickListener(int mode) {
            this.payMode = mode;
        }

        @Override
        public void onClick(View v) {
            PayResultView.this.payType = payMode;
            if (listener != null) {
                listener.onPayTypeChange(PayResultView.this.payType);
            }
            updatePaySelected();

        }
    }

    /**
     * 更新视图内容
     */
    public void updateViews(boolean isPaySucceed, String buttonTitle, final String toBuyUrl) {
        // The icon's layout params are cast to RelativeLayout.LayoutParams, so the icon must sit
        // inside a RelativeLayout in the inflated layout, or the cast throws.
        if (payStateIcon != null) {
            payStateIcon.setImageResource(isPaySucceed ? R.drawable.ic_mall_pay_return_success :
                    R.drawable.ic_mall_pay_return_failure);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) payStateIcon.getLayoutParams();
            if (layoutParams != null) {
                if (isPaySucceed) {
                    // The right margin is 16dp on success and 42dp on failure, converted to pixels
                    // for the current screen.
                    layoutParams.rightMargin = ScreenUtils.dp2px(getContext(), 16);
                } else {
                    layoutParams.rightMargin = ScreenUtils.dp2px(getContext(), 42);
                }
                payStateIcon.setLayoutParams(layoutParams);
            }
        }
        if (homePageButton != null) {
            // A null or empty title falls back to the back-to-home string resource.
            if (!TextUtils.isEmpty(buttonTitle)) {
                homePageButton.setText(buttonTitle);
            } else {
                homePageButton.setText(getResources().getString(R.string.str_mall_pay_result_back));
            }
            // Each call replaces the previous listener, so the URL reported is always the one from
            // the latest call.
            homePageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onHomePageClick(toBuyUrl);
                    }
                }
            });
        }
        if (payStateText != null) {
            payStateText.setText(isPaySucceed ? R.string.str_mall_pay_result_succeed :
                    R.string.str_mall_pay_result_failed);
        }
        if (succeedView != null) {
            succeedView.setVisibility(isPaySucceed ? VISIBLE : GONE);
        }
        if (failedView != null) {
            failedView.setVisibility(isPaySucceed ? GONE : VISIBLE);
        }
    }


    /**
     * Replaces any earlier listener; passing null turns off all callbacks.
     */
    public void setOnPayResultListener(OnPayResultInfoClickListener listener) {
        this.listener = listener;
    }
}
