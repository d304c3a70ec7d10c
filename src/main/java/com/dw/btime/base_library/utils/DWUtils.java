/*
 * Collects static helpers shared across the app: id sentinels, environment markers, time spans and
 * map keys, plus storage, dialer and Message helpers. Title-bar colouring works in two steps:
 * getTitlebarTypeByModel maps a device model to a type from 0 to 9, and getTitlebarColor maps that
 * type to a colour. checkExpression finds expressions through isQbbExp, which asks the
 * SmileyParser singleton, and through isEmoji. Most helpers catch their own exceptions and return
 * a default (null, 0, false or an empty string) instead of throwing.
 */
package com.dw.btime.base_library.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.base_library.R;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.core.utils.StorageUtils;

import java.io.Closeable;
import java.util.List;

public class DWUtils {
    /**
     * 0 is the sentinel for "no id"; the two constants below use the same convention for int ids.
     */
    public static final long INVALID_ID = 0;
    public static final int INVALID_EXTRA_ID = 0;
    public static final int INVALID_REQUEST_ID = 0;
    public static boolean DEBUG = false;
    public static final String TAG = "btime";
    public static int LOG_LEVEL = 4351;
    public static final String QBB_ENV = "env=";     //qbb环境的Key
    public static final String QBB_ENV_PROD = "prod"; //qbb正式环境标志
    public static final String QBB_ENV_TEST = "test"; //qbb测试环境标志
    public static final String QBB_ENV_PRER = "prer"; //qbb预发布环境标志
    public static final String QBB_ENV_DEV = "dev"; //qbb开发环境标志
    /**
     * 24 * 3600000 = 86,400,000 fits in int; ONE_MONTH is then computed in long as 2,592,000,000
     * ms.
     */
    public static final long ONE_DAY = 24 * 3600000;
    public static final long TEN_MIN = 10 * 60 * 1000;
    public static final long ONE_MONTH = 30 * ONE_DAY;
    public static final String KEY_TYPE = "type";
    public static final String KEY_ITEM_ID = "item_id";
    public static final String KEY_FROM = "from";
    public static final String KEY_COUNT = "count";
    public static final String KEY_STATUS = "status";
    public static final String KEY_REQUEST_ID = "requestId";
    public static final String KEY_ERROR_INFO = "error_info";
    public static final String KEY_BABY_ID = "bid";

    public static boolean isLowSDAvailableStore() {
        // Divides by 1,048,576 with truncation and then compares inclusively, so 53,477,375 gives
        // 50 and returns true, while 53,477,376 gives 51 and returns false.
        long size = StorageUtils.getSDAvailableStore();
        size = size / (1024 * 1024);
        return size <= 50;
    }


    public static void showDial(Context context, String tel) {
        try {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            Intent inPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
            // NEW_TASK lets startActivity succeed when the context is not an Activity, such as an
            // application context.
            inPhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(inPhone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static String getMsgInfo(Message msg) {
        try {
            if (msg != null) {
                // If obj is not a CommonRes the cast throws ClassCastException, which is
                // swallowed, and null is returned.
                CommonRes res = (CommonRes) msg.obj;
                if (res != null)
                    return res.getMsgInfo();
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static String getErrorInfo(Message msg) {
        try {
            if (msg != null) {
                CommonRes res = (CommonRes) msg.obj;
                if (res != null)
                    return res.getErrorInfo();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /*返回标题栏粉彩色*/
    public static int getTitlebarColor(Context context, int type) {
        // Types 0 to 9 each pick a colour. Any other type hits default with hasTypeColor still
        // true, so it returns -1, which as an ARGB int is opaque white.
        int color = -1;
        boolean hasTypeColor = true;
        try {
            switch (type) {
                case 0:
                    // Type 0 uses the btn_Y1 resource, the same colour used as the fallback after
                    // an exception.
                    color = context.getResources().getColor(R.color.btn_Y1);
                    hasTypeColor = true;
                    break;
                case 1:
                    color = Color.parseColor("#ffca39");
                    hasTypeColor = true;
                    break;
                case 2:
                    color = Color.parseColor("#ffb63a");
                    hasTypeColor = true;
                    break;
                case 3:
                    color = Color.parseColor("#ffb932");
                    hasTypeColor = true;
                    break;
                case 4:
                    color = Color.parseColor("#ffc849");
                    hasTypeColor = true;
                    break;
                case 5:
                    color = Color.parseColor("#ffc12e");
                    hasTypeColor = true;
                    break;
                case 6:
                    color = Color.parseColor("#ffd252");
                    hasTypeColor = true;
                    break;
                case 7:
                    color = Color.parseColor("#ffb51b");
                    hasTypeColor = true;
                    break;
                case 8:
                    color = Color.parseColor("#fbe16b");
                    hasTypeColor = true;
                    break;
                case 9:
                    color = Color.parseColor("#fed23b");
                    hasTypeColor = true;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Only an exception in the switch reaches the btn_Y1 fallback below.
            hasTypeColor = false;
            e.printStackTrace();
        }
        if (!hasTypeColor) {
            color = context.getResources().getColor(R.color.btn_Y1);
        }
        return color;
    }

    /*根据手机型号获取对应的颜色标识*/
    public static int getTitlebarTypeByModel(Context context, String model) {
        // -1 means no array has matched yet. Each later block runs only while type is still
        // negative, so the first matching array wins, checked in the order 8, 9, 7, 6, 5, 4, 3, 2,
        // 1.
        int type = -1;
        try {
            if (!TextUtils.isEmpty(model)) {
                String[] currentDevices = null;
                boolean include = false;
                // Each array is named after the hex colour that getTitlebarColor returns for the
                // type set here, for example title_bar_fbe16b goes with type 8 and #fbe16b.
                currentDevices = context.getResources().getStringArray(R.array.title_bar_fbe16b);
                if (currentDevices != null) {
                    include = arrayContains(currentDevices, model);
                    if (include) {
                        type = 8;   //cff fbe16b
                    }
                }

                if (type < 0) {
                    currentDevices = null;
                    include = false;
                    currentDevices = context.getResources().getStringArray(R.array.title_bar_fed23b);
                    if (currentDevices != null) {
                        include = arrayContains(currentDevices, model);
                        if (include) {
                            type = 9;
                        }
                    }
                }

                if (type < 0) {
                    currentDevices = null;
                    include = false;
                    currentDevices = context.getResources().getStringArray(R.array.title_bar_ffb51b);
                    if (currentDevices != null) {
                        include = arrayContains(currentDevices, model);
                        if (include) {
                            type = 7;
                        }
                    }
                }

                if (type < 0) {
                    currentDevices = null;
                    include = false;
                    currentDevices = context.getResources().getStringArray(R.array.title_bar_ffd252);
                    if (currentDevices != null) {
                        include = arrayContains(currentDevices, model);
                        if (include) {
                            type = 6;
                        }
                    }
                }

                if (type < 0) {
                    currentDevices = null;
                    include = false;
                    currentDevices = context.getResources().getStringArray(R.array.title_bar_ffc12e);
                    if (currentDevices != null) {
                        include = arrayContains(currentDevices, model);
                        if (include) {
                            type = 5;
                        }
                    }
                }

                if (type < 0) {
                    currentDevices = null;
                    include = false;
                    currentDevices = context.getResources().getStringArray(R.array.title_bar_ffc849);
                    if (currentDevices != null) {
                        include = arrayContains(currentDevices, model);
                        if (include) {
                            type = 4;
                        }
                    }
                }

                if (type < 0) {
                    currentDevices = null;
                    include = false;
                    currentDevices = context.getResources().getStringArray(R.array.title_bar_ffb932);
                    if (currentDevices != null) {
                        include = arrayContains(currentDevices, model);
                        if (include) {
                            type = 3;
                        }
                    }
                }

                if (type < 0) {
                    currentDevices = null;
                    include = false;
                    currentDevices = context.getResources().getStringArray(R.array.title_bar_ffb63a);
                    if (currentDevices != null) {
                        include = arrayContains(currentDevices, model);
                        if (include) {
                            type = 2;
                        }
                    }
                }

                if (type < 0) {
                    currentDevices = null;
                    include = false;
                    currentDevices = context.getResources().getStringArray(R.array.title_bar_ffca39);
                    if (currentDevices != null) {
                        include = arrayContains(currentDevices, model);
                        if (include) {
                            type = 1;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // An unmatched model, an empty model or an exception all give 0, which getTitlebarColor
        // turns into btn_Y1.
        if (type < 0) {
            type = 0;
        }
        return type;

    }

    /**
     * Exact, case-sensitive comparison; a null array or an empty value always gives false.
     */
    private static boolean arrayContains(String[] array, String value) {
        boolean include = false;
        if (array != null && !TextUtils.isEmpty(value)) {
            for (String str : array) {
                if (value.equals(str)) {
                    include = true;
                    break;
                }
            }
        }
        return include;
    }

    public static boolean URLContainParameter(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // True if a "?" appears anywhere in the string, not only before a query.
        return url.contains("?");
    }


    /**
     * Returns a numEnd-character piece of content, taking the text after index max and filling
     * from the start when that tail is shorter. If neither substring works, it falls back to the
     * first numEnd characters.
     */
    public static String afterBeyondMaxText(int max, int numEnd, String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        String result = "";
        String content2 = "";
        // With max=10, numEnd=3 and length 12: end1=1, so content2 is content[0,1), the tail is
        // content[10,12), and together they make 3 characters.
        int end1 = max - content.length() + numEnd;
        int end2 = 0;

        // When the text runs past max+numEnd, for example length 20: end1=-7, so content2 stays
        // empty and the tail is cut to content[10,13).
        if (end1 < 0) {
            end2 = end1;
            end1 = 0;
        }

        try {
            content2 = content.substring(0, end1);
        } catch (Exception e) {
            content2 = "";
            e.printStackTrace();
        }
        try {
            // If content is shorter than max, this throws and leaves result empty, for example
            // max=10 with length 5.
            result = content.substring(max, content.length() + end2);
        } catch (Exception e) {
            result = "";
            e.printStackTrace();
        }
        result = content2 + result;
        if (TextUtils.isEmpty(result)) {
            // Reached when both pieces are empty, for example max=10, numEnd=3 and length 5, which
            // yields content[0,3).
            result = content.subSequence(0, numEnd).toString();
        }
        return result;
    }


    public static boolean isLetterOrDigital(String content) {

        if (TextUtils.isEmpty(content)) {
            return false;
        } else {
            // Only ASCII letters and digits match; the empty check above means an empty string
            // returns false even though the pattern allows zero characters.
            return content.matches("[0-9a-zA-Z]*");
        }
    }

    public static String getPicture(List<String> pic) {
        String cover = null;
        if (pic != null && !pic.isEmpty()) {
            // The first element is returned as stored, even if it is null.
            cover = pic.get(0);
        }
        return cover;
    }

    public static int getSDKVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static String[] splitCouponErrorInfo(String errorInfo) {
        if (TextUtils.isEmpty(errorInfo)) {
            return null;
        }
        String[] mainInfo = null;
        try {
            // String.split drops trailing empty strings, so "a\n\n" gives one element; null is
            // returned only for empty input.
            mainInfo = errorInfo.split("\n");
        } catch (Exception e) {

        }

        return mainInfo;
    }


    /**
     * Closes 'closeable', ignoring any checked exceptions. Does nothing
     * if 'closeable' is null.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable == null) return;
        try {
            // Any Throwable from close, including runtime exceptions and errors, is swallowed.
            closeable.close();
        } catch (Throwable t) {
            // do nothing
        }
    }

    public static float getWidth(int[] wh, float height) {
        if (wh == null) {
            return 0;
        }
        try {
            // Treats wh as {width, height} and scales the width to the given height, so {400,300}
            // with height 150 gives 200. The division is in float, so wh[1]==0 yields Infinity or
            // NaN rather than an exception; an array shorter than 2 is caught and gives 0.
            return (wh[0] * height) / wh[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static float getHeight(int[] wh, float width) {
        if (wh == null) {
            return 0;
        }
        try {
            // Mirror of getWidth: {400,300} with width 200 gives 150.
            return (wh[1] * width) / wh[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean isMainThread() {
        // myLooper() is null on a thread without a Looper, so such threads compare unequal and
        // return false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static boolean isQbbExp(String msg) {
        return SmileyParser.getInstance().isQbbExp(msg);
    }

    public static boolean isEmoji(String text) {
        boolean sp = false;
        try {
            if (text != null && text.length() > 0) {
                int len2 = text.length();
                // Characters outside the Basic Multilingual Plane take two chars but count as one
                // code point, so a lone such character gives length 2 and count 1.
                int len = text.codePointCount(0, len2);
                // Only surrogate pairs are detected: a single char, or emoji made only of BMP
                // characters, returns false.
                if (len2 > 1 && len2 != len) {
                    sp = true;
                }
            }

        } catch (Exception e) {
        }
        return sp;
    }
    //返回index之前表情的长度，0代表没有表情
    public static int checkExpression(int index, String content){
        // Returns the length of the expression that ends exactly at index, or 0. It tries windows
        // of 6, 5, 4, 3 and then 2 characters, longest first, and the first window isQbbExp
        // recognises wins.
        if(TextUtils.isEmpty(content)){
            return 0;
        }
        // A window that starts before 0 or ends past the string throws and is caught, and the next
        // shorter window is tried; for example, index 3 skips 6, 5 and 4 and checks content[0,3).
        int start = index - 6;
        try {
            String des = content.substring(start, index);
            if (DWUtils.isQbbExp(des)) {
                return 6;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        start = index - 5;
        try {
            String des = content.substring(start, index);
            if (DWUtils.isQbbExp(des)) {
                return 5;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        start = index - 4;
        try {
            String des = content.substring(start, index);
            if (DWUtils.isQbbExp(des)) {
                return 4;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        start = index - 3;
        try {
            String des = content.substring(start, index);
            if (DWUtils.isQbbExp(des)) {
                return 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        start = index - 2;
        try {
            String des = content.substring(start, index);
            // Only the two-character window also accepts a surrogate-pair character through
            // isEmoji.
            if (DWUtils.isQbbExp(des) || DWUtils.isEmoji(des)) {
                return 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
