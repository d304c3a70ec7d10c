/*
 * Row view for a selectable vaccine. It shows the vaccine name with an optional dose-count suffix.
 * It also shows or hides three decoration views, a top spacer, a divider and a bottom buffer, from
 * flags carried on the item.
 */
package com.dw.btime.vaccine.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.vaccine.item.VaccineItem;

public class VaccineAddListHolder extends BaseRecyclerHolder {
    private TextView nameView;
    private View topView;
    private View dividerView;
    private View bufferView;
    public VaccineAddListHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.vaccine_name);
        topView = itemView.findViewById(R.id.view_top);
        dividerView = itemView.findViewById(R.id.view_div);
        bufferView = itemView.findViewById(R.id.view_buffer);
    }

    /**
     * A null item returns before any view is touched, so a recycled row keeps the previous item's
     * text and decorations.
     */
    public void setInfo(VaccineItem item){
        if (item == null){
            return;
        }
        StringBuilder nameBuilder = new StringBuilder();
        // An empty name yields an empty title, and the dose suffix is skipped as well, since it is
        // only added after a name.
        if (!TextUtils.isEmpty(item.name)){
            nameBuilder.append(item.name);
            // The suffix needs both counts above zero; for example times 2 and allTimes 3 are both
            // passed into str_vaccine_times_format, while times 0 adds nothing.
            if (item.times > 0 && item.allTimes > 0){
                nameBuilder.append(getResources().getString(R.string.str_vaccine_times_format,item.times,item.allTimes));
            }
        }
        String name = nameBuilder.toString();
        DWViewUtils.setTextView(nameView,name);
        // Each flag sets its view to visible or gone on every bind, so a recycled row never
        // carries another item's layout.
        if (item.needTop){
            DWViewUtils.setViewVisible(topView);
        }else {
            DWViewUtils.setViewGone(topView);
        }
        if (item.needLine){
            DWViewUtils.setViewVisible(dividerView);
        }else {
            DWViewUtils.setViewGone(dividerView);
        }
        if (item.showBottom){
            DWViewUtils.setViewVisible(bufferView);
        }else {
            DWViewUtils.setViewGone(bufferView);
        }
    }
}
