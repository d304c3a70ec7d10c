/*
 * Loads two native libraries when the class is first used and declares native image operations
 * that work on file paths: format detection, EXIF copying without orientation, EXIF thumbnail
 * writing, resizing and an ICC check. Each Context/Uri overload turns the URI into a /proc
 * descriptor path through UriUtils.findPath, calls the path-based native method, then releases the
 * descriptor with removeFileDescriptor and returns the native result unchanged. Negative codes
 * flag bad arguments or an unopenable URI before any native call is made.
 */
package com.dranoria.image;

import android.content.Context;
import android.net.Uri;

public class fundamental {
    static {
        // loadLibrary throws UnsatisfiedLinkError if either library cannot be loaded, which makes
        // class initialization fail.
        System.loadLibrary("btplatform");
        System.loadLibrary("tffundamental");
    }

    /**
     * Format codes: zero for unknown, and each known format a distinct power of two.
     */
    public static int T_UNKNOWN = 0;
    public static int T_BMP = 1;
    public static int T_JPEG = 2;
    public static int T_GIF = 4;
    public static int T_PNG = 8;
    public static int T_HEIF = 16384;
    public static int T_WBMP = 32;
    /**
     * Flip modes passed as the last argument of ReSizeToPath.
     */
    public static int T_FLIPMODE_NONE = 0;
    public static int T_FLIPMODE_HORIZ = 1;
    public static int T_FLIPMODE_VERT = 2;
    public static native int CopyexifRemoveOrientation(String from, String to);
    public static native int CopyexifRemoveOrientationv2(String from, String to);
    public static native int getimagefomat(String from);
    public static int getimagefomat(Context context, Uri uri){
        if(context == null){
            return -1;
        }
        if(uri == null){
            return  -2;
        }
        // -1 and -2 flag a null context or URI before anything is opened; -3 means the URI could
        // not be opened as a descriptor.
        String srcImgPath = UriUtils.findPath(context, uri);
        if(srcImgPath == null){
            return  -3;
        }
        int ret = getimagefomat(srcImgPath);
        // Released only after the native call returns, because the /proc path stays readable only
        // while the descriptor is open.
        UriUtils.removeFileDescriptor(uri);
        return ret;
    }
    public static native int SetExifthumbnail(String from, byte[] jpegbuffer);
    public static int SetExifthumbnail(Context context, Uri uri , byte[] jpegbuffer){
        if(context == null){
            return -1;
        }
        if(uri == null){
            return  -2;
        }
        if(jpegbuffer == null){
            return  -3;
        }
        // -1 to -3 cover the null arguments; -4 means the URI could not be opened.
        String srcImgPath = UriUtils.findPath(context, uri);
        if(srcImgPath == null){
            return  -4;
        }
        int ret = SetExifthumbnail(srcImgPath,jpegbuffer);
        UriUtils.removeFileDescriptor(uri);
        return ret;
    }
    public static native int ReSizeToPath(String from,String out,int max_item,int chroma,int quailty, int size_limit, int flipmode);
    public static int ReSizeToPath(Context context, Uri uri , String out,int max_item,int chroma,int quailty, int size_limit, int flipmode){
        if(context == null){
            return -1;
        }
        if(uri == null){
            return  -2;
        }
        if(out == null){
            return  -3;
        }
        // The null checks run in argument order, giving -1, -2 and -3, and -4 means the URI could
        // not be opened.
        String srcImgPath = UriUtils.findPath(context, uri);
        if(srcImgPath == null){
            return  -4;
        }
        int ret = ReSizeToPath(srcImgPath,out,max_item,chroma,quailty,size_limit,flipmode);
        UriUtils.removeFileDescriptor(uri);
        return ret;
    }
    public static native int hasICCFile(String from);
    public static int  hasICCFile(Context context, Uri uri){
        if(context == null){
            return -1;
        }
        if(uri == null){
            return  -2;
        }
        String srcImgPath = UriUtils.findPath(context, uri);
        // An unopenable URI gives -4 here even though this overload has no -3 case.
        if(srcImgPath == null){
            return  -4;
        }
        int ret = hasICCFile(srcImgPath);
        UriUtils.removeFileDescriptor(uri);
        return ret;
    }
    public static int  CopyexifRemoveOrientation(Context context, Uri uri , String out){
        if(context == null){
            return -1;
        }
        if(uri == null){
            return  -2;
        }
        if(out == null){
            return  -3;
        }
        String srcImgPath = UriUtils.findPath(context, uri);
        if(srcImgPath == null){
            return  -4;
        }
        int ret = CopyexifRemoveOrientation(srcImgPath,out);
        UriUtils.removeFileDescriptor(uri);
        return ret;
    }
}
