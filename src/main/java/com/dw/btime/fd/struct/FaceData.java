/*
 * Serializable holder for age, bid, pathId, count, two timestamps and a list of FdDataItem
 * entries; it has no methods.
 */
package com.dw.btime.fd.struct;

import java.io.Serializable;
import java.util.List;

public class FaceData implements Serializable {
    public int age;
    public long bid;
    public long pathId;
    public int count;
    public long lastUploadTime;
    public long lastDetectTime;
    public List<FdDataItem> newestDataList;
}
