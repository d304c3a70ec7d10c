/*
 * Returns the context itself as a MainTabDelegate when it implements that interface, and null
 * otherwise, so callers must check for null.
 */
package com.dw.btime.config.helper;

import android.content.Context;

public class DWMainTabHelper {
    /**
     * 获取tab 切换委托
     */
    public static MainTabDelegate getTabDelegate(Context context) {
        if (context instanceof MainTabDelegate) {
            return (MainTabDelegate) context;
        }
        return null;
    }
}
