/*
 * Serializable description of one media file: uri string, path, id, date taken, video flag, width,
 * height and duration, with an empty constructor and a copy constructor.
 */
package com.dw.btime.fd.struct;

import java.io.Serializable;

public class FdFile implements Serializable {
    public String fileUri;
    public String path;
    public long pathId;
    public long dateTaken;
    public boolean isVideo;
    public int width;
    public int height;
    public long duration;

    public FdFile(){

    }

    /**
     * Copies every field one by one; a null argument throws NullPointerException.
     */
    public FdFile(FdFile file){
        this.fileUri = file.fileUri;
        this.path = file.path;
        this.pathId = file.pathId;
        this.dateTaken = file.dateTaken;
        this.isVideo = file.isVideo;
        this.width = file.width;
        this.height = file.height;
        this.duration = file.duration;
    }
}
