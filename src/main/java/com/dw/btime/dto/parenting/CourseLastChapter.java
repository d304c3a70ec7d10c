/*
 * Serializable pair of a course id and a chapter id, both primitive longs that default to 0.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class CourseLastChapter implements Serializable {
    public long courseId;
    public long chapterId;
}
