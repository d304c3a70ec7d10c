/*
 * Binds one seller row of a selectable list, showing a select icon, the seller nick, and either a
 * count line or a tip bar. setInfo copies the seller id and selection flag into fields and styles
 * the views. The icon's click listener is set once in the constructor and reads those fields, so
 * each tap reports the state of the latest bind to the listener registered through
 * setOnChildViewClickListener. The holder never changes the icon on a tap; the image only changes
 * on the next setInfo call.
 */
package com.dw.btime.mall.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallSellerItem;
import com.dw.core.utils.ViewUtils;

public class MallSellerItemHolder extends BaseRecyclerHolder {

    private OnChildViewClickListener childClickListener;
    private TextView titleView;
    private ImageView selectView;
    private TextView nameView;
    private TextView sumView;
    /**
     * Copied from the bound item in setInfo and read by the click listener, so a reused holder
     * reports the row it shows now.
     */
    private long sellerId;
    private boolean selected;

    public MallSellerItemHolder(View itemView) {
        super(itemView);
        titleView = (TextView) findViewById(R.id.tv_addon_bar_title);
        nameView = (TextView) findViewById(R.id.tv_name);
        selectView = (ImageView) findViewById(R.id.iv_select);
        sumView = (TextView) findViewById(R.id.tv_sum);
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childClickListener != null) {
                    // Passes the selection state as it was at bind time, not the toggled value.
                    // With no listener set, the tap does nothing.
                    childClickListener.onSelectSeller(selected, sellerId);
                }
            }
        });
    }

    public void setInfo(MallSellerItem info) {
        if (info != null) {
            sellerId = info.sid;
            selected = info.isSelected;
            // The icon stays clickable in edit mode or when the seller can be selected; otherwise
            // it shows the invalid image and ignores taps.
            if (info.isEditSelected || info.canSelected) {
                if (info.isSelected) {
                    selectView.setImageResource(R.drawable.ic_mall_card_default_sel);
                    selectView.setClickable(true);
                } else {
                    selectView.setImageResource(R.drawable.ic_mall_card_default_nor);
                    selectView.setClickable(true);
                }
            } else {
                selectView.setImageResource(R.drawable.ic_mall_card_invalid_nor);
                selectView.setClickable(false);
            }
            if (!TextUtils.isEmpty(info.nick)) {
                nameView.setText(info.nick);
            } else {
                nameView.setText("");
            }
            if (sumView != null) {
                // The sum text is filled from info.count on every bind, even when the tip bar
                // below hides it.
                sumView.setText(getResources().getString(R.string.str_mall_sum_text, info.count));
            }
            // The tip bar replaces the sum line only outside edit mode. A tip with data enables
            // the whole row and shows the highlight colour and arrow. A tip without data, or no
            // tip at all, leaves the row disabled.
            if (info.mSaleCardBarTip != null && !info.isEditSelected) {
                ViewUtils.setViewVisible(titleView);
                ViewUtils.setViewGone(sumView);
                titleView.setText(info.mSaleCardBarTip.getDes());
                if (TextUtils.isEmpty(info.mSaleCardBarTip.getData())) {
                    titleView.setTextColor(getResources().getColor(R.color.text_normal));
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    itemView.setEnabled(false);
                } else {
                    titleView.setTextColor(getResources().getColor(R.color.text_Y1));
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_coudan_arrow, 0);
                    itemView.setEnabled(true);
                }
            } else {
                ViewUtils.setViewVisible(sumView);
                ViewUtils.setViewGone(titleView);
                itemView.setEnabled(false);
            }

        }
    }

    public void setOnChildViewClickListener(OnChildViewClickListener childClickListener) {
        this.childClickListener = childClickListener;
    }

    public interface OnChildViewClickListener {
        void onSelectSeller(boolean selected, long sellerId);
    }

}
