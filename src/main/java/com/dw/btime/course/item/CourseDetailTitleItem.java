/*
 * Holds a title string and an integer type for one course detail row.
 */
package com.dw.btime.course.item;

import com.dw.btime.base_library.base.BaseItem;

public class CourseDetailTitleItem extends BaseItem {
    public String title;
    public int type;
    public CourseDetailTitleItem(int originList) {
        super(originList);
    }
}
