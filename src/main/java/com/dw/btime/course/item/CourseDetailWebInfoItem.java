/*
 * Holds a single web URL for one course detail list row.
 */
package com.dw.btime.course.item;

import com.dw.btime.base_library.base.BaseItem;

public class CourseDetailWebInfoItem extends BaseItem {
    public String webUrl;

    public CourseDetailWebInfoItem(int originList) {
        super(originList);
    }
}
