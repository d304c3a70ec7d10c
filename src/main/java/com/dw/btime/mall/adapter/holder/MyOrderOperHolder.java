/*
 * Shows the action buttons at the foot of an order card and reports taps. The constructor wires
 * every button once through bindOperButton. setInfo stores the order id and status and sets each
 * button's visibility from the order status and item flags, mostly through MallUtils rules. A tap
 * sends the stored id, the button's localized title and the stored status to the registered
 * listener, which tells the actions apart by that title text. The row height and alignment are
 * reset at the end of each bind.
 */
package com.dw.btime.mall.adapter.holder;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallOrderCommonItemV2;
import com.dw.btime.mall.utils.MallUtils;

public class MyOrderOperHolder extends BaseRecyclerHolder {
    private ImageView topLineView;
    private Button deleteButton;
    private Button cancelButton;
    private Button logisticsButton;
    private Button afterSaleButton;
    private Button commentButton;
    private Button confirmButton;
    private Button payButton;
    private Button rebuyButton;
    private Button imButton;
    /**
     * Optional; taps are ignored while it is null.
     */
    private OnOperClickListener operClickListener;
    /**
     * orderId and orderStatus come from the last setInfo and are what every tap reports.
     */
    private long orderId;
    private int orderStatus;
    private TextView applyCancelView;
    private Button modifyAddressButton;
    public MyOrderOperHolder(View view) {
        super(view);
        topLineView = (ImageView) findViewById(R.id.iv_top_line);
        deleteButton = (Button) findViewById(R.id.btn_del);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        logisticsButton = (Button) findViewById(R.id.btn_logistics);
        modifyAddressButton = (Button) findViewById(R.id.btn_modify_address);
        afterSaleButton = (Button) findViewById(R.id.btn_after_sale);
        commentButton = (Button) findViewById(R.id.btn_comment);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        payButton = (Button) findViewById(R.id.btn_pay);
        rebuyButton = (Button) findViewById(R.id.btn_rebuy);
        imButton = (Button) findViewById(R.id.btn_im);
        applyCancelView = (TextView) findViewById(R.id.apply_cancelTv);
        bindOperButton(applyCancelView, R.string.str_mall_order_view_refund);
        bindOperButton(rebuyButton, R.string.str_mall_order_rebuy);
        bindOperButton(deleteButton, R.string.str_mall_order_delete_order);
        bindOperButton(cancelButton, R.string.str_mall_order_detail_delete);
        bindOperButton(logisticsButton, R.string.str_mall_order_view_logistics);
        bindOperButton(afterSaleButton, R.string.str_mall_order_apply_after_sale);
        bindOperButton(commentButton, R.string.str_mall_order_add_comment);
        bindOperButton(confirmButton, R.string.str_mall_confirm_order);
        bindOperButton(payButton, R.string.str_mall_order_to_pay);
        bindOperButton(imButton, R.string.str_mall_order_contact_im);
        bindOperButton(modifyAddressButton, R.string.str_mall_modify_address_title);
    }

    public void setInfo(MallOrderCommonItemV2 info) {
        if (info != null) {
            orderId = info.oid;
            orderStatus = info.status;
            int status = info.status;
            int reject = info.reject;
            // The top divider is always hidden in this row.
            topLineView.setVisibility(View.GONE);

            boolean allowApplyCancel = MallUtils.allowApplyCancel(status,info.trackStatus);
            if (MallUtils.allowDeleteOrder(status, reject)) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }

            boolean imVisible = false;
            // Pay and IM are exclusive: a payable order shows only pay. Otherwise IM shows when
            // the order has an IM link.
            if (MallUtils.allowPay(status)) {
                payButton.setVisibility(View.VISIBLE);
                DWViewUtils.setViewGone(imButton);
            } else {
                if (!TextUtils.isEmpty(info.imUrl)) {
                    DWViewUtils.setViewVisible(imButton);
                    imVisible = true;
                } else {
                    DWViewUtils.setViewGone(imButton);
                }
                payButton.setVisibility(View.GONE);
            }
            // Logistics shows when the status allows viewing it or when a cancel can be applied
            // for. In the apply-cancel case, it is hidden again if the IM button is shown.
            if (MallUtils.allowViewLogistics(status) || allowApplyCancel) {
                logisticsButton.setVisibility(View.VISIBLE);
                if(allowApplyCancel){
                    if(imVisible){
                        logisticsButton.setVisibility(View.GONE);
                    }
                }
            } else {
                logisticsButton.setVisibility(View.GONE);
            }

            if (MallUtils.allowConfirm(status)) {
                confirmButton.setVisibility(View.VISIBLE);
            } else {
                confirmButton.setVisibility(View.GONE);
            }

            // Re-buy needs a status that allows it, and it stays hidden for custom type 3 or order
            // source 6.
            if(MallUtils.allowReBuy(status)){
                if(info.custom == 3
                        || info.orderSrc == 6
                        ){
                    rebuyButton.setVisibility(View.GONE);
                } else {
                    rebuyButton.setVisibility(View.VISIBLE);
                }
            }else {
                rebuyButton.setVisibility(View.GONE);
            }
            // Cancel and after-sale are never shown here, although their click handlers are still
            // wired.
            cancelButton.setVisibility(View.GONE);
            afterSaleButton.setVisibility(View.GONE);
            if(allowApplyCancel){
                applyCancelView.setVisibility(View.VISIBLE);
            }else{
                applyCancelView.setVisibility(View.GONE);
            }

            // Comment needs both the item's allowComment flag and a status that allows it.
            if (info.allowComment && MallUtils.allowComment(status)) {
                commentButton.setVisibility(View.VISIBLE);
            } else {
                commentButton.setVisibility(View.GONE);
            }
            if (info.enableModifyAddress) {
                DWViewUtils.setViewVisible(modifyAddressButton);
            } else {
                DWViewUtils.setViewGone(modifyAddressButton);
            }
        }
        // Runs even when info is null, so the row always gets its fixed height and alignment.
        adjustRootHeight();
    }

    private void adjustRootHeight() {
        View root = findViewById(R.id.root);
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        // Fixed 42 dp row height, with the buttons aligned to the top end.
        layoutParams.height = BTScreenUtils.dp2px(getContext(), 42);
        root.setLayoutParams(layoutParams);
        ((LinearLayout) findViewById(R.id.view_oper)).setGravity(Gravity.TOP | Gravity.END);
    }

    private void bindOperButton(View view, int titleId) {
        // The title resource is captured per button, so each lambda reports its own action.
        view.setOnClickListener((v) -> onOperClick(titleId, v));
    }

    private void onOperClick(int titleId, View v) {
        if (operClickListener != null) {
            // The title is resolved to a string at tap time from the current resources.
            String name = getResources().getString(titleId);
            operClickListener.onOper(orderId, name, orderStatus);
        }
    }

    public void setOnOperClickListener(OnOperClickListener operClickListener) {
        this.operClickListener = operClickListener;
    }

    public interface OnOperClickListener {
        void onOper(long orderId, String title, int orderStatus);
    }
}
