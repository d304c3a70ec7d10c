/*
 * Shows a section title in a row, hiding the text view when the item's title is empty and showing
 * it otherwise.
 */
package com.dw.btime.parent.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.NewParentToolTitleItem;
import com.dw.btime.parent.utils.IdeaViewUtils;

public class NewToolTitleHolder extends BaseRecyclerHolder {
    private TextView titleTv;

    public NewToolTitleHolder(View view) {
        super(view);
        titleTv = view.findViewById(R.id.tv_title);
    }

    public void setInfo(NewParentToolTitleItem item) {
        // A null item leaves the view as it was last bound.
        if (item != null) {
            // Null and "" both count as empty; the text is cleared before the view is hidden.
            if (TextUtils.isEmpty(item.title)) {
                titleTv.setText("");
                IdeaViewUtils.setViewGone(titleTv);
            } else {
                titleTv.setText(item.title);
                IdeaViewUtils.setViewVisible(titleTv);
            }
        }
    }
}
