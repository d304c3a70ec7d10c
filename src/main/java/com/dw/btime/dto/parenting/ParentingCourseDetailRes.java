/*
 * Response wrapper that adds one ParentingCourseDetail to the CommonRes fields, returned by
 * reference and null until set.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.CommonRes;

public class ParentingCourseDetailRes extends CommonRes {
    private ParentingCourseDetail courseDetail;

    public ParentingCourseDetail getCourseDetail() {
        return courseDetail;
    }

    public void setCourseDetail(ParentingCourseDetail courseDetail) {
        this.courseDetail = courseDetail;
    }
}
