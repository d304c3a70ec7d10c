/*
 * Section header row that writes a VaccineTitleItem's title into its single text view; a null item
 * returns early and leaves the previous title in place.
 */
package com.dw.btime.vaccine.holder;

import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.vaccine.item.VaccineTitleItem;

public class VaccineTitleHolder  extends BaseRecyclerHolder {
    private TextView titleView;
    public VaccineTitleHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_title);
    }

    public void setInfo(VaccineTitleItem item){
        if (item == null){
            return;
        }
        DWViewUtils.setTextView(titleView,item.title);
    }
}
