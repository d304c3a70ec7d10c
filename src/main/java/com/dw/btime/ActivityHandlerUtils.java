/*
 * Static delegates that answer whether an activity may be deleted or favored, for both the
 * litclass and the activity DTO types; each overload passes its argument straight to
 * BTActivityUtils and returns its answer unchanged.
 */
package com.dw.btime;

import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.util.BTActivityUtils;

public class ActivityHandlerUtils {
    public static boolean isAllowActivityDel(Activity activity) {
        return BTActivityUtils.isAllowActivityDel(activity);
    }
    public static boolean isAllowActivityFavor(Activity activity) {
        return BTActivityUtils.isAllowActivityFavor(activity);
    }
    public static boolean isAllowActivityFavor(com.dw.btime.dto.activity.Activity activity) {
        return BTActivityUtils.isAllowActivityFavor(activity);
    }

    public static boolean isAllowActivityDel(com.dw.btime.dto.activity.Activity activity) {
        return BTActivityUtils.isAllowActivityDel(activity);
    }
}
