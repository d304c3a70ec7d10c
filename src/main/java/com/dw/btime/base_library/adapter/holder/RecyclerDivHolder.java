/*
 * Holder for a divider row. It styles the view with id div from a DivItem.
 */
package com.dw.btime.base_library.adapter.holder;

import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.base_library.R;
import com.dw.btime.base_library.adapter.DivItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;

public class RecyclerDivHolder extends BaseRecyclerHolder {

    private View divView;

    public RecyclerDivHolder(View view) {
        super(view);
        divView = view.findViewById(R.id.div);
    }

    public void setDivStyle(DivItem divItem) {
        if (divItem != null) {

            // Null fields are skipped, so the layout's own color and height stay in place.
            if (null != divItem.color_2) {
                divView.setBackgroundColor(divItem.color_2);
            }
            if (null != divItem.height) {
                // The changed params are passed back through setLayoutParams so that the view
                // applies the new height.
                ViewGroup.LayoutParams layoutParams = divView.getLayoutParams();
                layoutParams.height = divItem.height;
                divView.setLayoutParams(layoutParams);
            }
        }
    }
}
