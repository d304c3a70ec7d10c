/*
 * Returns the context itself as a path listener when it implements that interface, and null
 * otherwise.
 */
package com.dw.btime.base_library.view.floatingwindow;

import android.content.Context;

public class FloatingWindowPathHelper {

    public static IFloatingWindowPathListener getFloatingWindowPathListener(Context context) {
        if (context instanceof IFloatingWindowPathListener) {
            return (IFloatingWindowPathListener)context;
        }
        return null;
    }
}
