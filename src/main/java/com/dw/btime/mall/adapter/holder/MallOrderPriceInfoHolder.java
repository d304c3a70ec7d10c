/*
 * Renders the price breakdown of an order. setInfo rebuilds title/value rows from the settlement
 * list, shows the long divider line only when that list is non-empty, and then prints the payment
 * amount.
 */
package com.dw.btime.mall.adapter.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.dto.mall.MallOrderSettlmentInfo;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallOrderPriceInfoItem;

public class MallOrderPriceInfoHolder extends BaseRecyclerHolder {
    public TextView paymentTv;
    public LinearLayout viewInfo;
    public ImageView longLine;

    public MallOrderPriceInfoHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mall_order_price_list_item, parent, false));
        paymentTv = (TextView) itemView.findViewById(R.id.tv_payment);
        viewInfo = (LinearLayout) itemView.findViewById(R.id.view_info);
        longLine = (ImageView) itemView.findViewById(R.id.long_line);
    }

    public void setInfo(BaseItem item) {
        // Any exception, including a failed cast of item, is caught and printed, which leaves the
        // views as they were last set.
        try {
            MallOrderPriceInfoItem priceInfoItem = (MallOrderPriceInfoItem) item;
            boolean hasCompare = false;
            // Clears the previous rows first so rebinding never duplicates lines.
            viewInfo.removeAllViews();
            if (priceInfoItem.settlmentInfos != null && !priceInfoItem.settlmentInfos.isEmpty()) {
                hasCompare = true;
                DWViewUtils.setViewVisible(viewInfo);
                int index = 0;
                for(MallOrderSettlmentInfo settlmentInfo : priceInfoItem.settlmentInfos){
                    // Entries that are null, or that lack either a title or a detail, are skipped
                    // without taking up an index.
                    if (settlmentInfo != null
                            && !TextUtils.isEmpty(settlmentInfo.getTitle())
                            && !TextUtils.isEmpty(settlmentInfo.getDetail())) {
                        View itemView = LayoutInflater.from(this.itemView.getContext()).inflate(R.layout.mall_order_price_item_view, viewInfo, false);
                        ((TextView)itemView.findViewById(R.id.tv_title)).setText(settlmentInfo.getTitle());
                        ((TextView)itemView.findViewById(R.id.tv_value)).setText(settlmentInfo.getDetail());
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Rows after the first are spaced 12 dp apart.
                        lp.topMargin = index > 0 ? BTScreenUtils.dp2px(this.itemView.getContext(), 12.0F) : 0;
                        viewInfo.addView(itemView, lp);
                        index++;
                    }
                }
            }else{
                DWViewUtils.setViewGone(viewInfo);
            }

            // The divider follows hasCompare, which is set whenever the list is non-empty, even if
            // every entry was skipped.
            if(hasCompare){
                DWViewUtils.setViewVisible(longLine);
            }else{
                DWViewUtils.setViewGone(longLine);
            }

            // mPayment is in hundredths: 12345 is shown as 123.45 inside the
            // R.string.str_mall_price template.
            float payment = priceInfoItem.mPayment / 100.0F;
            paymentTv.setText(getResources().getString(R.string.str_mall_price, String.format("%.2f", payment)));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
