/*
 * Response wrapper that adds one ParentingCourseChapter to the CommonRes fields; the getter
 * returns null until the setter is called.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.CommonRes;

public class ParentingCourseChapterRes extends CommonRes {
    private ParentingCourseChapter courseChapter;

    public ParentingCourseChapter getCourseChapter() {
        return courseChapter;
    }

    public void setCourseChapter(ParentingCourseChapter courseChapter) {
        this.courseChapter = courseChapter;
    }
}
