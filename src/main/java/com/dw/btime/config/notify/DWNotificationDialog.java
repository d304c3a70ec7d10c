/*
 * Holds process-wide static state about a request to check notification settings: where the
 * request came from and whether a check is pending. setFrom records an origin code and raises the
 * flag. isCheckOpenNotification and getFrom read the state back, and clearFlag resets both fields
 * together. The FROM_ codes 1 to 10 are origin values, and the second group of codes is a separate
 * numbering.
 */
package com.dw.btime.config.notify;

public class DWNotificationDialog {
    public static final int FROM_NEW_TOPIC = 1;
    public static final int FROM_NEW_QUESTION = 2;
    public final static int FROM_MESSAGE_LIST = 3;
    public static final int FROM_TIME_LINE = 4;
    public static final int FROM_NEW_COMMENT = 5;
    public static final int FROM_VACCINE = 6;
    public static final int FROM_PRENATAL = 7;
    public static final int FROM_MV = 8;
    public static final int FROM_PPT = 9;
    public static final int FROM_COMPLETE_RELATION = 10;

    public static final int COMMENT = 1;
    public static final int POST = 2;
    public static final int QUESTION = 3;
    public static final int QUESTION_PAGE1 = 4;
    public static final int QUESTION_PAGE2 = 5;
    public static final int PARENT_OTHER = 6;
    public static final int VACCINE = 7;
    @Deprecated
    public static final int PARENT_TASK = 8;
    public static final int PRENATAL = 9;
    public static final int MV = 10;
    public static final int PPT = 11;
    public static final int COMPLETE_RELATION = 13;
    public static final int INVITE = 12;
    /**
     * Static, so one value is shared by every caller. setFrom raises it and clearFlag lowers it.
     */
    protected static boolean checkOpenNotification = false;
    /**
     * 0 is the cleared value that clearFlag writes; none of the FROM_ codes is 0.
     */
    public static int source = 0;

    public static boolean isCheckOpenNotification() {
        return checkOpenNotification;
    }

    public static void setCheckOpenNotification(boolean checkOpenNotification) {
        DWNotificationDialog.checkOpenNotification = checkOpenNotification;
    }

    public static void setFrom(int from) {
        // Recording an origin always raises the check flag as well, so isCheckOpenNotification
        // stays true until clearFlag or setCheckOpenNotification(false).
        setCheckOpenNotification(true);
        source = from;
    }

    public static int getFrom() {
        return source;
    }

    public static void clearFlag() {
        // Both fields are reset, so after this getFrom returns 0 and the flag is false.
        source = 0;
        checkOpenNotification = false;
    }
}
