/*
 * Shared helpers on top of DWUtils: bit flags for activity content types, a .jpg name derived from
 * a media path, and conversion of a degrees/minutes/seconds rational string to a signed decimal
 * coordinate.
 */
package com.dranoria.bbstory.utils;

import com.dw.btime.base_library.utils.DWUtils;
import com.dw.core.utils.FileUtils;

public class Utils extends DWUtils {
    public static final String REFRESH_BY_BBSTORY = "refresh_by_bbstory";

    /**
     * Each flag is a distinct power of two, so several can be combined with | and tested with &.
     */
    public final static int ACTIVITY_CLASS_PHOTO = 1;
    public final static int ACTIVITY_CLASS_VIDEO = 1 << 1;
    public final static int ACTIVITY_CLASS_AUDIO = 1 << 2;
    public final static int ACTIVITY_CLASS_DIARY = 1 << 3;

    public static String getMVThumbnailPath(final String filePath){
        String path;
        try{
            // Appends .jpg to the name FileUtils derives from filePath; any exception from that
            // lookup yields null.
            path = FileUtils.getFileNameByPath(filePath) + ".jpg";
        }catch (Exception e){
            return null;
        }
        return path;
    }

    public static double convertRationalLatLonToDouble(String rationalString, String ref) {
        try {
            // Expects three comma-separated num/den rationals for degrees, minutes and seconds.
            // For example, "31/1,15/1,3000/100" gives 31 + 15/60 + 30/3600 ≈ 31.2583, and a ref of
            // S or W negates it. Too few parts or an unparsable number becomes an
            // IllegalArgumentException, while a zero denominator yields Infinity or NaN rather
            // than an exception.
            String [] parts = rationalString.split(",");

            String [] pair;
            pair = parts[0].split("/");
            double degrees = Double.parseDouble(pair[0].trim())
                    / Double.parseDouble(pair[1].trim());

            pair = parts[1].split("/");
            double minutes = Double.parseDouble(pair[0].trim())
                    / Double.parseDouble(pair[1].trim());

            pair = parts[2].split("/");
            double seconds = Double.parseDouble(pair[0].trim())
                    / Double.parseDouble(pair[1].trim());

            double result = degrees + (minutes / 60) + (seconds / 3600);
            if ((ref.equals("S") || ref.equals("W"))) {
                return -result;
            }
            return result;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException();
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException();
        }
    }

}
