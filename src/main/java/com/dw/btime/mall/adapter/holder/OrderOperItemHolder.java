/*
 * Inflates and binds the submit bar of an order-preparation list. setInfo reads a
 * MallOrderOperItem to enable or disable the submit button and to show the total payment and an
 * optional message. Clicks are forwarded, with the item's position, to a listener registered
 * through setOnSubmitOrderClickListener. The listener field is read only when the button is
 * clicked, so it may be set before or after binding.
 */
package com.dw.btime.mall.adapter.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallOrderOperItem;

public class OrderOperItemHolder extends BaseRecyclerHolder {
    Button submitBtn;
    TextView totalPriceTv;
    TextView messageTv;
    private OnSubmitOrderClickListener submitOrderListener;

    public OrderOperItemHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.mall_prepare_order_oper_list_item, parent, false));
        submitBtn = (Button) itemView.findViewById(R.id.btn_oper);
        totalPriceTv = (TextView) itemView.findViewById(R.id.tv_price_all);
        messageTv = (TextView) itemView.findViewById(R.id.tv_message);
    }

    /**
     * Items of any other type are ignored, and the views keep whatever was last bound.
     */
    public void setInfo(BaseItem item) {
        if (item instanceof MallOrderOperItem) {
            MallOrderOperItem orderItem = (MallOrderOperItem) item;
            // A payable item gets an enabled orange button whose click reports orderItem.pos.
            // Otherwise the button is greyed and its listener removed, so a recycled holder cannot
            // submit for a non-payable order.
            if (orderItem.payable) {
                submitBtn.setEnabled(true);
                submitBtn.setBackgroundResource(R.drawable.btn_mall_order_orange);
                submitBtn.setTextColor(getResources().getColor(R.color.text_Y1));
                submitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no listener registered, the click does nothing.
                        if (submitOrderListener != null) {
                            submitOrderListener.onSubmitOrder(orderItem.pos);
                        }
                    }
                });
            } else {
                submitBtn.setEnabled(false);
                submitBtn.setBackgroundResource(R.drawable.btn_mall_pink_dis);
                submitBtn.setTextColor(getResources().getColor(R.color.bg_card_item));
                submitBtn.setOnClickListener(null);
            }

            // payment is divided by 100 and shown with two decimals, e.g. 4550 becomes "45.50".
            // The one-argument String.format uses the default locale.
            float totalFRMBPrice = orderItem.payment / 100f;
            totalPriceTv.setText(getResources().getString(R.string.str_mall_price, String.format("%.2f", totalFRMBPrice)));

            // A null or empty message hides the view with GONE.
            if (!TextUtils.isEmpty(orderItem.message)) {
                messageTv.setText(orderItem.message);
                messageTv.setVisibility(View.VISIBLE);
            } else {
                messageTv.setVisibility(View.GONE);
            }
        }
    }

    public void setOnSubmitOrderClickListener(OnSubmitOrderClickListener listener) {
        this.submitOrderListener = listener;
    }

    /**
     * Implemented by the owner of the list; it receives the pos stored in the bound item.
     */
    public interface OnSubmitOrderClickListener {
        void onSubmitOrder(int pos);
    }
}
