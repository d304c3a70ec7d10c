/*
 * Extends Dialog so it can also act as an IFloatingWindow: it stores a shown flag and a hash code
 * that callers set, and dismiss tells the BTFloatingWindowHelper singleton before closing.
 */
package com.dw.btime.base_library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dw.btime.base_library.view.floatingwindow.BTFloatingWindowHelper;
import com.dw.btime.base_library.view.floatingwindow.IFloatingWindow;

public class DWBaseDialog extends Dialog implements IFloatingWindow {
    protected int hashCode;
    protected boolean show;

    public DWBaseDialog(Context context) {
        super(context);
    }

    public DWBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DWBaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // The helper is told before the dialog is really dismissed.
        BTFloatingWindowHelper.singleton().dismissFloatingWindow(this);
        super.dismiss();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void showWindow() {
        show();
    }

    @Override
    public boolean isShown() {
        // Returns the flag set through setShow, not the dialog's real showing state.
        return show;
    }

    @Override
    public void setShow(boolean show) {
        this.show = show;
    }

    @Override
    public void setHashCode(int hashCode) {
        this.hashCode = hashCode;
    }

    @Override
    public int getHashCode() {
        return hashCode;
    }

    @Override
    public int getWindowType() {
        // Each instance reports the fixed type 1.
        return 1;
    }
}
