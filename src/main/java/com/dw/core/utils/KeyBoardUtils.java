/*
 * Shows or hides the soft keyboard through InputMethodManager. Each View-only overload passes the
 * view's own Context to the two-argument form, and a null argument makes any call a no-op.
 */
package com.dw.core.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘的显示与隐藏
 */
public class KeyBoardUtils {

    public static void hideSoftKeyBoard(View view) {
        if (view == null) {
            return;
        }
        hideSoftKeyBoard(view.getContext(), view);
    }

    public static void hideSoftKeyBoard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding goes by the view's window token, so the view only needs to be attached to the
            // window that has the keyboard.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyBoard(View view) {
        if (view == null) {
            return;
        }
        showSoftKeyBoard(view.getContext(), view);
    }

    /**
     * 让 view 获得焦点并弹出软键盘
     */
    public static void showSoftKeyBoard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // The view is made focusable and focused first, because showSoftInput acts on the view
        // that holds focus.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
