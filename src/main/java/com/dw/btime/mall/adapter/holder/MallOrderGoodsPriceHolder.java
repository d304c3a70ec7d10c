/*
 * Renders the goods summary block of an order confirmation. setInfo rebuilds a list of settlement
 * lines, then sets the goods count, the computed total price and an optional tip, greying the
 * texts out when the item is faraway. Finally it adjusts the goods-info top margin depending on
 * whether any lines or tip were shown.
 */
package com.dw.btime.mall.adapter.holder;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.dto.mall.MallOrderSettlmentInfo;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallOrderGoodInfoItem;
import com.dw.btime.mall.utils.MallUtils;

import java.util.Locale;

public class MallOrderGoodsPriceHolder extends BaseRecyclerHolder {

    public TextView goodsCountTv;
    public TextView goodsPriceTv;
    public TextView tipTv;
    public View goodsInfoView;
    public LinearLayout goodPriceLayout;

    public MallOrderGoodsPriceHolder(ViewGroup parent) {
        // Inflates its own layout from the parent, so callers pass the RecyclerView.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.mall_order_good_price_list_item, parent, false));
        goodsCountTv = (TextView) itemView.findViewById(R.id.tv_good_count);
        goodsPriceTv = (TextView) itemView.findViewById(R.id.tv_good_price);
        tipTv = (TextView) itemView.findViewById(R.id.tv_tip);
        goodsInfoView = itemView.findViewById(R.id.goods_info);
        goodPriceLayout = (LinearLayout) itemView.findViewById(R.id.good_price_layout);
    }

    public void setInfo(BaseItem item) {
        // Only Resources.NotFoundException is caught; when it is thrown, it is printed and the
        // remaining views keep whatever they were last set to.
        try {
            MallOrderGoodInfoItem orderGoodInfoItem = (MallOrderGoodInfoItem) item;
            boolean faraway = orderGoodInfoItem.faraway;
            float goodsDeals = orderGoodInfoItem.goodsDeals / 100.0F;
            float postfee = orderGoodInfoItem.postfee / 100.0F;
            boolean hasCompare = false;
            boolean hasTips = false;
            // Old rows are dropped on every bind so a recycled holder never accumulates settlement
            // lines.
            goodPriceLayout.removeAllViews();
            if (orderGoodInfoItem.settlmentInfos != null && !orderGoodInfoItem.settlmentInfos.isEmpty()) {
                // hasCompare depends only on the list being non-empty; it stays true even if every
                // entry is then filtered out, leaving a visible but empty layout.
                hasCompare = true;
                DWViewUtils.setViewVisible(goodPriceLayout);
                int index = 0;
                for(MallOrderSettlmentInfo settlmentInfo : orderGoodInfoItem.settlmentInfos){
                    // An entry is shown only when it is non-null and has both a non-empty title
                    // and a non-empty detail, joined into a single line of text.
                    if (settlmentInfo != null
                            && !TextUtils.isEmpty(settlmentInfo.getTitle())
                            && !TextUtils.isEmpty(settlmentInfo.getDetail())) {
                        TextView itemView = (TextView) LayoutInflater.from(this.itemView.getContext()).inflate(R.layout.mall_order_good_price_item_view, goodPriceLayout, false);
                        itemView.setText(settlmentInfo.getTitle() + settlmentInfo.getDetail());
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        // The first row has no top margin; each later row sits 9 dp below the one
                        // before.
                        lp.topMargin = index > 0 ? BTScreenUtils.dp2px(this.itemView.getContext(), 9.0F) : 0;
                        goodPriceLayout.addView(itemView, lp);
                        index++;
                    }
                }
            }else{
                DWViewUtils.setViewGone(goodPriceLayout);
            }

            // The faraway flag greys out the count, price and tip texts alike; otherwise they use
            // R.color.text_desc.
            if (faraway) {
                MallUtils.setTextViewDisenable(itemView.getContext(), goodsCountTv);
            } else {
                MallUtils.setTextViewEnable(itemView.getContext(), goodsCountTv, R.color.text_desc);
            }
            String ConfirmCountStr = getResources().getString(R.string.str_mall_order_confirm_good_count, orderGoodInfoItem.num);
            goodsCountTv.setText(ConfirmCountStr);
            // Knowledge orders hide the goods count but still set its text.
            if(orderGoodInfoItem.isKnowLedge){
                goodsCountTv.setVisibility(View.GONE);
            }else {
                goodsCountTv.setVisibility(View.VISIBLE);
            }

            if (faraway) {
                MallUtils.setTextViewDisenable(itemView.getContext(), goodsPriceTv);
            } else {
                MallUtils.setTextViewEnable(itemView.getContext(), goodsPriceTv, R.color.text_desc);
            }
            // All amounts are in hundredths. Example: orderAmount 5000, postfee 1000, goodsDeals
            // 500 gives 50 + 10 - 5 = 55.00.
            float price = (orderGoodInfoItem.orderAmount / 100.0F) + postfee - goodsDeals;
            // Formatting uses the default locale, so the decimal separator follows the device
            // settings.
            String priceStr = getResources().getString(R.string.str_mall_order_confirm_good_price, String.format(Locale.getDefault(), "%.2f", price));
            goodsPriceTv.setText(priceStr);

            if (faraway) {
                MallUtils.setTextViewDisenable(itemView.getContext(), tipTv);
            } else {
                MallUtils.setTextViewEnable(itemView.getContext(), tipTv, R.color.text_desc);
            }
            if (!TextUtils.isEmpty(orderGoodInfoItem.tip)) {
                hasTips = true;
                tipTv.setText(orderGoodInfoItem.tip);
                tipTv.setVisibility(View.VISIBLE);
            }else{
                tipTv.setVisibility(View.GONE);
            }

            // The cast assumes goodsInfoView sits in a LinearLayout; a null params object skips
            // the margin change.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) goodsInfoView.getLayoutParams();
            if(layoutParams != null) {
                // The 9 dp gap is applied only when settlement lines or a tip appear above;
                // otherwise the block sits flush.
                if (!hasCompare && !hasTips) {
                    layoutParams.topMargin = 0;
                } else {
                    layoutParams.topMargin = BTScreenUtils.dp2px(itemView.getContext(), 9.0F);
                }
                goodsInfoView.setLayoutParams(layoutParams);
            }
        }catch (Resources.NotFoundException e){
            e.printStackTrace();
        }
    }
}
