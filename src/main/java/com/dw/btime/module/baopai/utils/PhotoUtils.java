/*
 * Reads the EXIF capture time of an image as epoch milliseconds, returning the caller's default
 * when the path is null, the tag is absent or parsing fails.
 */
package com.dw.btime.module.baopai.utils;

import android.media.ExifInterface;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class PhotoUtils {
    public static long getExifDateTime(String path, long defaultValue) {
        if (path == null) {
            return defaultValue;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            String exifTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            if (exifTime != null) {
                SimpleDateFormat exifDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                // The EXIF string carries no zone; parsing it as GMT stores the wall-clock reading
                // as if it were UTC, so turning it back into a displayed time must also use GMT.
                exifDateFormat.setTimeZone(TimeZone.getTimeZone("Etc/Greenwich"));
                return exifDateFormat.parse(exifTime).getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }
}
