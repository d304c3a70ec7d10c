/*
 * Serializable holder for an activity id and time, a video flag, one video file and a file list.
 */
package com.dw.btime.fd.struct;

import java.io.Serializable;
import java.util.List;

public class FdNewData implements Serializable {
    public long actId;
    public long actTime;
    public boolean isVideo;
    public FdFile videoFile;
    public List<FdFile> fileList;
}
