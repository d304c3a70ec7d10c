package com.dw.btime.media.camera.exif;

/**
 * The data isn't valid EXIF.
 */
public class ExifInvalidFormatException extends Exception {
    public ExifInvalidFormatException(String meg) {
        super(meg);
    }
}
