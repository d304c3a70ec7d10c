/*
 * Gates android.util.Log output behind a bit mask: each level has its own bit, and a message
 * prints only when that bit is set in TAG_FLAG. The one-argument methods log under the shared TAG,
 * the two-argument ones under the caller's tag.
 */
package com.dranoria.upload.utils;

import android.util.Log;

public class LogUtil {

    public static final int TAG_FLAG_V = 1;
    public static final int TAG_FLAG_D = 1<<1;
    public static final int TAG_FLAG_I = 1<<2;
    public static final int TAG_FLAG_W = 1<<3;
    public static final int TAG_FLAG_E = 1<<4;
    public static final String TAG = "BTFileUploader";
    /**
     * Starts at 0, so nothing is logged until setLogFlag sets bits.
     */
    private static int TAG_FLAG = 0;

    /**
     * True when any of the five level bits is set; bits outside them, such as 1<<5, count as off.
     */
    public static boolean isOpen(){
        if((TAG_FLAG & TAG_FLAG_V)!=0){
            return true;
        }
        if((TAG_FLAG & TAG_FLAG_D)!=0){
            return true;
        }
        if((TAG_FLAG & TAG_FLAG_I)!=0){
            return true;
        }
        if((TAG_FLAG & TAG_FLAG_W)!=0){
            return true;
        }
        if((TAG_FLAG & TAG_FLAG_E)!=0){
            return true;
        }

        return false;
    }

    /**
     * Replaces the whole mask rather than adding to it: setLogFlag(TAG_FLAG_I | TAG_FLAG_E), which
     * is 4|16 = 20, turns on i and e only.
     */
    public static void setLogFlag(int flag){
        TAG_FLAG = flag;
    }

    public static int getLogFlag(){
        return TAG_FLAG;
    }

    public static void d(String content){
        d(TAG, content);
    }
    public static void d(String tag, String content){
        if((TAG_FLAG & TAG_FLAG_D)!=0){
            Log.d(tag, content);
        }
    }

    public static void i(String content){
        i(TAG, content);
    }
    public static void i(String tag, String content){
        if((TAG_FLAG & TAG_FLAG_I)!=0){
            Log.i(tag, content);
        }
    }

    public static void v(String content){
        v(TAG, content);
    }
    public static void v(String tag, String content){
        if((TAG_FLAG & TAG_FLAG_V)!=0){
            Log.v(tag, content);
        }
    }

    public static void w(String content){
        w(TAG, content);
    }
    public static void w(String tag, String content){
        if((TAG_FLAG & TAG_FLAG_W)!=0){
            Log.w(tag, content);
        }
    }

    public static void e(String content){
        e(TAG, content);
    }
    public static void e(String tag, String content){
        if((TAG_FLAG & TAG_FLAG_E)!=0){
            Log.e(tag, content);
        }
    }
}
