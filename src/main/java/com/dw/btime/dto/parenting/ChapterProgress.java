/*
 * Serializable progress of one course chapter. completed starts at UNCOMPLETED (0) and is set to
 * COMPLETED (1) once finished.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class ChapterProgress implements Serializable {
    public static final int UNCOMPLETED = 0;
    public static final int COMPLETED = 1;

    public long chapterId;
    public long courseId;
    public int duration;

    public int playedTime;

    public int completed = UNCOMPLETED;
}
