/*
 * Holds a media file's local path and URI as public fields.
 */
package com.dw.btime.engine;

public class MediaCloudFile {

    public String filePath;
    public String fileUri;
}
