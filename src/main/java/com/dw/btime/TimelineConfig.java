/*
 * Holds one global flag, which resetAll sets back to false.
 */
package com.dw.btime;

public class TimelineConfig {
    public static boolean inResumeShowNextOverlay = false;


    public static void resetAll() {
        inResumeShowNextOverlay = false;
    }
}
