/*
 * Holds the title TextView of a recycler row and binds text to it.
 */
package com.dw.btime.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;

public class RecyclerTitleHolder extends BaseRecyclerHolder {
    public TextView titleTv;

    public RecyclerTitleHolder(View itemView) {
        super(itemView);
        titleTv = itemView.findViewById(R.id.info_tv);
    }

    public void setInfo(String title) {
        // A null or empty title sets empty text, so a reused holder does not keep the previous
        // row's title.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        } else {
            titleTv.setText("");
        }
    }
}
