/*
 * Answers whether the given activity is the very object ActivityStack.getTopActivity() returns,
 * comparing by reference; a null activity always yields false.
 */
package com.dw.btime.base_library.helper;

import android.app.Activity;

import com.dw.btime.base_library.mgr.ActivityStack;

public class RefreshHelper {

    public static boolean needRefresh(Activity activity) {

        boolean result = false;

        if (activity == null) {
            return result;
        }
        if (activity == ActivityStack.getTopActivity()) {
            result = true;
        }

        return result;
    }

}
