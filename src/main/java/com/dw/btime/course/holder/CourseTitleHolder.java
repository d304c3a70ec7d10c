/*
 * Shows one section title in the course detail list, blanking the text when the item's title is
 * empty so a recycled row keeps no stale text; a null item leaves the view unchanged.
 */
package com.dw.btime.course.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.course.item.CourseDetailTitleItem;
import com.dw.btime.parent.R;

public class CourseTitleHolder extends BaseRecyclerHolder {

    private TextView titleTv;

    public CourseTitleHolder(View itemView) {
        super(itemView);
        titleTv = itemView.findViewById(R.id.title_tv);
    }

    public void setInfo(CourseDetailTitleItem item) {
        if (item != null) {
            if (!TextUtils.isEmpty(item.title)) {
                titleTv.setText(item.title);
            } else {
                titleTv.setText("");
            }
        }
    }
}
