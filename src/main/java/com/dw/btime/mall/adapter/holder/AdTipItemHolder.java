/*
 * Binds one ad-tip row on the order screen: a check box and a text line, where the row reports the
 * chosen tip's aid to an optional listener. The aid is -1 when the tip is unselected or has no
 * aid. setInfo reports the bound state once at bind time, then again on every toggle. Tapping the
 * text toggles the box, so both paths go through the same check listener. The listener must be set
 * before setInfo, or the bind-time report is not delivered.
 */
package com.dw.btime.mall.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dw.ad.dto.ad.AdTip;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallOrderAdTipItem;

public class AdTipItemHolder extends BaseRecyclerHolder {
    CheckBox checkBox;
    MonitorTextView adTipText;
    private OnAdTipChangedListener adTipListener;
    public AdTipItemHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.mall_order_event_apply_item, parent, false));
        checkBox = itemView.findViewById(R.id.cb_item_adtip);
        adTipText = itemView.findViewById(R.id.tv_item_adtip);
    }

    public void setInfo(BaseItem data) {
        if(data instanceof MallOrderAdTipItem){
            AdTip adTip = ((MallOrderAdTipItem)data).getAdTip();
            if(adTip != null){
                adTipText.setText(adTip.getContent());
                // Only a selected value of exactly 1 counts as selected; null or any other value
                // does not. For example, aid 42 with selected 1 reports 42, and aid 42 with
                // selected 0 reports -1.
                boolean selected = adTip.getSelected() != null && adTip.getSelected() == 1;
                long adTipAid = adTip.getAid() == null || !selected ? -1 : adTip.getAid();
                if(adTipListener != null){
                    adTipListener.onAdTipChanged(adTipAid);
                }
                // The old listener is removed before setChecked so that restoring the state does
                // not fire a listener from an earlier binding of this recycled holder.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(selected);
            }
            // The listener is installed even when adTip is null, and it then returns at once.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(adTip == null) return;
                    // The choice is written back into the AdTip itself, so a later rebind restores
                    // the same checked state.
                    adTip.setSelected(isChecked ? 1 : 0);
                    long adTipAid = !isChecked || adTip.getAid() == null ? -1 : adTip.getAid();
                    if(adTipListener != null){
                        adTipListener.onAdTipChanged(adTipAid);
                    }
                }
            });
            adTipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling through setChecked fires onCheckedChanged, so a tap on the text
                    // updates and reports the tip exactly as a tap on the box does.
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
        }
    }
    public void setOnAdTipChangedListener(OnAdTipChangedListener adTipListener) {
        this.adTipListener = adTipListener;
    }
    public interface OnAdTipChangedListener {
        void onAdTipChanged(long adTipAid);
    }
}
