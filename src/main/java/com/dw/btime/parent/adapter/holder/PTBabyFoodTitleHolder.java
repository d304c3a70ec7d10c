/*
 * Binds a single header text from a TitleItem into the tv_title view; a null item leaves the view
 * unchanged, and an empty title clears it so a recycled header shows no stale text.
 */
package com.dw.btime.parent.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.TitleItem;
import com.dw.btime.parent.R;

public class PTBabyFoodTitleHolder extends BaseRecyclerHolder {
    private TextView titleView;

    public PTBabyFoodTitleHolder(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_title);
    }

    public void setInfo(TitleItem item) {
        if (item == null) {
            return;
        }
        if (TextUtils.isEmpty(item.title)) {
            titleView.setText("");
        } else {
            titleView.setText(item.title);
        }
    }
}
