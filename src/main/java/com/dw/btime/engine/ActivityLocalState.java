/*
 * Mutable counters for done, waiting, failed and created items, plus an action-name constant.
 */
package com.dw.btime.engine;

public class ActivityLocalState {
    public static final String ActivityLocalStateAction = "ActivityLocalStateAction";
    
    public int doneCount = 0;
    public int waitCount = 0;
    public int failCount = 0;
    public int createCount = 0;
}
