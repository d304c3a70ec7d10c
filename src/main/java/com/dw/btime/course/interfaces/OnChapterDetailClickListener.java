/*
 * Reports that a chapter detail was clicked, passing along a course id.
 */
package com.dw.btime.course.interfaces;

public interface OnChapterDetailClickListener {
    void onChapterDetailClick(long courseId);
}
