/*
 * Integer codes for image formats, held in BitmapDecoder's and BTGifDecoder's format fields and
 * returned by getFormat; toFormatString turns a code into a lowercase name for log output.
 */
package com.dw.core.imageloader.decoder;

public class ImageFormat {

    /**
     * The value BitmapDecoder and BTGifDecoder hold before detection and after reset.
     */
    public static final int UNKNOWN = 0;

    public static final int JPG = 1;

    public static final int PNG = 2;

    public static final int PNG_A = 3;

    public static final int BMP = 4;

    public static final int GIF = 5;

    public static final int WEBP = 6;

    public static final int WEBP_A = 7;

    public static final int HEIF = 8;

    public static final int SVG = 9;

    public static final int TIFF = 10;

    /**
     * Maps a code to its lowercase name, for example PNG_A (3) gives "png_a"; UNKNOWN and any code
     * outside 1 to 10 give "unknown".
     */
    public static String toFormatString(int format) {
        String formatStr;
        switch (format) {
            case ImageFormat.JPG:
                formatStr = "jpg";
                break;
            case ImageFormat.PNG:
                formatStr = "png";
                break;
            case ImageFormat.PNG_A:
                formatStr = "png_a";
                break;
            case ImageFormat.BMP:
                formatStr = "bmp";
                break;
            case ImageFormat.GIF:
                formatStr = "gif";
                break;
            case ImageFormat.WEBP:
                formatStr = "webp";
                break;
            case ImageFormat.WEBP_A:
                formatStr = "webp_a";
                break;
            case ImageFormat.HEIF:
                formatStr = "heif";
                break;
            case ImageFormat.SVG:
                formatStr = "svg";
                break;
            case ImageFormat.TIFF:
                formatStr = "tiff";
                break;
            case ImageFormat.UNKNOWN:
            default:
                formatStr = "unknown";
                break;
        }
        return formatStr;
    }
}
