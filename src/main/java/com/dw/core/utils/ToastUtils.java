/*
 * Shows short toasts from a resource id or text, skipping a null context, a resource id of 0 and
 * empty text.
 */
package com.dw.core.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 短 Toast
 */
public class ToastUtils {

    public static void show(Context context, int resId) {
        if (context == null || resId == 0) {
            return;
        }
        // The toast is built on the application context, not on the passed-in context such as an
        // Activity.
        Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, CharSequence text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
