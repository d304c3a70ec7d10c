/*
 * Two int flags: YES is 0 and NOT is 1.
 */
package com.dw.btime.config.music;

public final class CourseChapterAllowTray {
    public static final int YES = 0;
    public static final int NOT = 1;
}
