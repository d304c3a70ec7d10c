/*
 * Inflates and binds the status header of an order detail page from a MallOrderStatusItem: the tip
 * line, the status text, the order number and a status icon. The tip comes from a caller-supplied
 * SpannableString when it is non-empty, and otherwise from the item's own tip text. updateTipText
 * later lets the caller replace just the tip without rebinding the item.
 */
package com.dw.btime.mall.adapter.holder;

import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallOrderStatusItem;

public class OrderStatusItemHolder extends BaseRecyclerHolder {
    TextView tipTv;
    TextView statusTv;
    TextView orderNoTv;
    ImageView statusIv;
    public OrderStatusItemHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.mall_order_status_list_item, parent, false));
        tipTv = (TextView) itemView.findViewById(R.id.tv_status_tip);
        statusTv = (TextView) itemView.findViewById(R.id.tv_status);
        orderNoTv = (TextView) itemView.findViewById(R.id.tv_order_no);
        statusIv = (ImageView) itemView.findViewById(R.id.iv_status);
    }

    public void setInfo(BaseItem item, SpannableString tips) {
        if (item instanceof MallOrderStatusItem) {
            MallOrderStatusItem orderItem = (MallOrderStatusItem) item;
            String orderTip = orderItem.mOrderTips;
            String orderStatusText = orderItem.mOrderStatusText;
            long mCurOid = orderItem.mCurOid;
            int mOrderStatue = orderItem.mOrderStatue;
            // The styled tips argument takes precedence over the item's plain orderTip. If both
            // are empty, neither branch runs and the old text stays, but the view is hidden just
            // below.
            if (!TextUtils.isEmpty(tips)) {
                tipTv.setText(tips);
            } else if (!TextUtils.isEmpty(orderTip)) {
                tipTv.setText(orderTip);
            }
            // Visibility is decided from both sources together, so the tip view shows whenever
            // either one has text.
            if (TextUtils.isEmpty(orderTip) && TextUtils.isEmpty(tips)) {
                DWViewUtils.setViewGone(tipTv);
            } else {
                DWViewUtils.setViewVisible(tipTv);
            }

            statusTv.setText(orderStatusText);
            // The order id is converted to its decimal string and inserted into the order-number
            // resource string.
            orderNoTv.setText(getResources().getString(R.string.str_mall_order_detail_id, String.valueOf(mCurOid)));

            // The order status selects the icon; statuses without their own case get the
            // send-goods icon.
            int resId = getStatusIconRes(mOrderStatue);
            if (resId > 0) {
                statusIv.setImageResource(resId);
            } else {
                statusIv.setImageResource(R.drawable.ic_mall_order_send_goods);
            }

        }
    }

    /**
     * 更新提示文字
     * @param tips 新的提示文字，为 null 时不更新
     */
    public void updateTipText(SpannableString tips) {
        // An empty but non-null string still replaces the text. Visibility is not touched here, so
        // a tip view hidden by setInfo stays hidden.
        if (tipTv != null && tips != null) {
            tipTv.setText(tips);
        }
    }

    /**
     * Maps status codes to icons. 0, 1, 2, 5 and 7 each have their own drawable, while 6 and 10
     * share the failure icon. Any other code, e.g. 3, gets the send-goods icon, which is also the
     * icon for 2.
     */
    private int getStatusIconRes(int status) {
        switch (status) {
            case 0:
                return R.drawable.ic_mall_order_wait_pay;
            case 1:
                return R.drawable.ic_mall_order_wait_send_goods;
            case 2:
                return R.drawable.ic_mall_order_send_goods;
            case 5:
                return R.drawable.ic_mall_order_success;
            case 6:
            case 10:
                return R.drawable.ic_mall_order_failure;
            case 7:
                return R.drawable.ic_mall_order_refund;
            default:
                return R.drawable.ic_mall_order_send_goods;
        }
    }
}
