package com.dw.btime.media.camera.exif;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * EXIF of a JPEG being written. This one carries no tags of its own, so the stream writes the
 * JPEG as it comes; the camera's tags are copied in place afterwards (ExifTagWriter).
 */
public class ExifInterface {

    /**
     * @return a stream that writes a JPEG to the file at path
     */
    public OutputStream getExifWriterStream(String exifOutFileName) throws FileNotFoundException {
        if (exifOutFileName == null) {
            throw new IllegalArgumentException("Argument is null");
        }
        return new FileOutputStream(exifOutFileName);
    }

    /**
     * Closes c, ignoring errors; null is fine.
     */
    public static void closeSilently(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Throwable e) {
                // ignored
            }
        }
    }
}
