/*
 * Shows an order notification line that scrolls as a marquee, plus an arrow that appears only when
 * the tip has a target URL; items other than MallOrderTipItem are ignored.
 */
package com.dw.btime.mall.adapter.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.MarqueeTextView;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.dto.mall.MallOrderTip;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallOrderTipItem;

public class MallNotifyTipItemHolder extends BaseRecyclerHolder {

    MarqueeTextView notifyTv;
    ImageView arrowIv;

    public MallNotifyTipItemHolder(ViewGroup parent) {
        // Inflates its own layout from the parent, so callers pass the RecyclerView rather than an
        // item view.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.mall_notification, parent, false));
        notifyTv = (MarqueeTextView) itemView.findViewById(R.id.tv_mall_noti);
        notifyTv.setHorizontalFadingEdgeEnabled(true);
        arrowIv = (ImageView) itemView.findViewById(R.id.arrow_iv);
    }

    public void setInfo(BaseItem item){
        if(item instanceof MallOrderTipItem) {
            MallOrderTipItem mallOrderTipItem = (MallOrderTipItem) item;
            // mMallOrderTip is dereferenced without a check, so it must be non-null for any
            // MallOrderTipItem bound here.
            MallOrderTip mMallOrderTip = mallOrderTipItem.mMallOrderTip;
            if (!TextUtils.isEmpty(mMallOrderTip.getTitle())) {
                notifyTv.setText(mMallOrderTip.getTitle());
                notifyTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // An Android TextView marquee only scrolls while selected or focused; the guard
                // skips repeating the selection and focus calls when a rebind finds the view
                // already selected.
                if(!notifyTv.isSelected()) {
                    notifyTv.setSelected(true);
                    notifyTv.requestFocus();
                    notifyTv.setMarqueeFocused(true);
                    notifyTv.setFocusable(true);
                    notifyTv.setFocusableInTouchMode(true);
                }
            }else{
                // An empty title clears the text and undoes every marquee and focus setting, so a
                // recycled row does not keep scrolling old text.
                notifyTv.setText("");
                notifyTv.setEllipsize(null);
                notifyTv.setSelected(false);
                notifyTv.setMarqueeFocused(false);
                notifyTv.setFocusable(false);
                notifyTv.setFocusableInTouchMode(false);
                notifyTv.clearFocus();
            }

            // The arrow marks the row as leading somewhere: it is visible only when a target URL
            // is present.
            if (!TextUtils.isEmpty(mMallOrderTip.getTargetUrl())) {
                DWViewUtils.setViewVisible(arrowIv);
            }else{
                DWViewUtils.setViewGone(arrowIv);
            }
        }
    }
}
