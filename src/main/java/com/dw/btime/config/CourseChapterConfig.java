/*
 * Holds one global boolean, isAlive, that any code can read or set.
 */
package com.dw.btime.config;

public class CourseChapterConfig {
    public static boolean isAlive;
}
