/*
 * An EditText that, on Back, hides the soft keyboard and drops focus instead of passing the key
 * on.
 */
package com.dw.btime.base_library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditTextEx extends EditText {
    private Context mContext;

    public EditTextEx(Context context) {
        super(context);
        mContext = context;
    }

    public EditTextEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme runs before the input method sees the key, and returning true consumes Back
        // so neither the keyboard nor the window gets it. Other keys return false and are handled
        // normally.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(EditTextEx.this.getWindowToken(), 0);
            this.clearFocus();
            return true;
        }
        return false;
    }
}
