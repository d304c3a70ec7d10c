/*
 * Binds one logistics (express) row in an order list. The holder inflates its own row layout.
 * setInfo fills the name, tracking text, arrow and icon from a MallOrderDetailExpressInfoItem. The
 * icon is loaded remotely through a target created once in the constructor, and the bundled
 * express drawable is used when the item has no icon URL.
 */
package com.dw.btime.mall.adapter.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallOrderDetailExpressInfoItem;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;

public class LogisticsItemHolder extends BaseRecyclerHolder {
    ImageView arrowView;
    ImageView iconView;
    TextView  nameView;
    TextView  tradeNumView;
    private ITarget<Drawable> iconTarget;

    public LogisticsItemHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mall_order_logistics_list_item, parent, false));
        arrowView = (ImageView) itemView.findViewById(R.id.iv_arrow);
        iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        tradeNumView = (TextView) itemView.findViewById(R.id.tv_trade_num);
        // Created once per holder and reused by every setInfo call, so each bind of a recycled row
        // loads into the same target and iconView.
        iconTarget = MallUtils.createCommonTarget(iconView,getResources().getDrawable(R.drawable.ic_mall_order_express));
    }

    /**
     * Items of any other type are ignored, and the row keeps whatever it showed before.
     */
    public void setInfo(BaseItem item, int position) {
        if (item instanceof MallOrderDetailExpressInfoItem) {
            MallOrderDetailExpressInfoItem orderItem = (MallOrderDetailExpressInfoItem)item;
            // The arrow only appears when the item carries a URL.
            if (TextUtils.isEmpty(orderItem.getUrl())) {
                DWViewUtils.setViewGone(arrowView);
            } else {
                DWViewUtils.setViewVisible(arrowView);
            }
            nameView.setText(orderItem.getTextLeft());
            tradeNumView.setText(orderItem.getTextRight());
            String icon = orderItem.getIcon();
            FileItem fileItem = new FileItem(item.itemType, position,
                    1,"0");
            if (!TextUtils.isEmpty(icon)) {
                fileItem.setData(icon);
                // Width and height both come from the same dimension, so the icon is requested
                // square.
                fileItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.mall_logistics_list_item_icon_size);
                fileItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.mall_logistics_list_item_icon_size);
                ImageLoaderUtil.loadImage(getContext(), fileItem, iconTarget);
            } else {
                // Setting the default here matters on a recycled row, which may still show a
                // previous item's loaded icon.
                iconView.setImageResource(R.drawable.ic_mall_order_express);
            }
        }
    }
}
