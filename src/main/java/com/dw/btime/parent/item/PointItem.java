/*
 * Holds a count of uncompleted tasks and a total; the no-argument constructor leaves both at 0.
 */
package com.dw.btime.parent.item;

public class PointItem {
    public int uncompletedTask;
    public int totalTaskNum;

    public PointItem(int uncompletedTask, int totalTaskNum) {
        this.uncompletedTask = uncompletedTask;
        this.totalTaskNum = totalTaskNum;
    }

    public PointItem() {
    }
}
