/*
 * Binds a NewParentTaskDesItem's improveCase text into one text view, shown only when that text is
 * non-empty.
 */
package com.dw.btime.parent.adapter.holder;

import android.text.TextUtils;
import android.view.View;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.NewParentTaskDesItem;

public class NewParentTaskDesHolder extends BaseRecyclerHolder {
    private MonitorTextView descText;

    public NewParentTaskDesHolder(View itemView) {
        super(itemView);
        descText = itemView.findViewById(R.id.tv_des);
    }

    public void setInfo(NewParentTaskDesItem item) {
        if (item == null) {
            return;
        }
        // A null or empty improveCase clears the old text as well as hiding the view, so a reused
        // holder keeps no earlier item's text.
        if (TextUtils.isEmpty(item.improveCase)) {
            descText.setText("");
            DWViewUtils.setViewGone(descText);
        } else {
            descText.setBTText(item.improveCase);
            DWViewUtils.setViewVisible(descText);
        }
    }
}
