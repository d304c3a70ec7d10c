/*
 * Plain holder for a video path, URL, existence flag and duration.
 */
package com.dw.btime.addrecorder;

public class ResultFile {
    public String videoPath;
    public String videoUrl;
    public boolean fileExist;
    public int duration;
}
