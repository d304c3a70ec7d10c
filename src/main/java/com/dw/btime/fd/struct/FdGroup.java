/*
 * Groups a list of FdFile entries with days, time and priority values; toString prints the list,
 * or "[]" when it is null.
 */
package com.dw.btime.fd.struct;

import java.util.List;

public class FdGroup {
    public List<FdFile> fileList;
    public long days;
    public long time;

    public int priority;


    @Override
    public String toString() {
        return fileList==null?"[]":fileList.toString();
    }
}
