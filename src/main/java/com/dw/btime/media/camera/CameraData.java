/*
 * Plain holder for a captured file's path, pixel size and a long date value.
 */
package com.dw.btime.media.camera;

public class CameraData {
    public String capturePath;
    public int width;
    public int height;
    public long date;
}
