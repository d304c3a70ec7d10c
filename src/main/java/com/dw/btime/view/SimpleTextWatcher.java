/*
 * Limits an EditText to maxLength characters. When a change makes the text too long, it trims the
 * text with Utils.afterBeyondMaxText using the cursor position, writes it back, moves the cursor
 * to the end and shows the toast. It does nothing until bindEt has run, setMaxLen has set a
 * positive value and the context is non-null; unBind clears the context and EditText, which
 * switches it off.
 */
package com.dw.btime.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.dw.btime.CommonUI;
import com.dw.btime.util.Utils;

public class SimpleTextWatcher implements TextWatcher {
    private Context context;
    private int maxLength;
    private EditText editText;
    private String toast;
    public SimpleTextWatcher(Context context) {
        this.context = context;
    }
    public void bindEt(EditText editText) {
      this.editText = editText;
    }

    public void unBind(){
        this.context = null;
        this.editText = null;
    }

    public void setMaxLen(int maxLen) {
        this.maxLength = maxLen;
    }

    public void setToast(String toast) {
        this.toast = toast;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // A maxLength of 0, the default, turns the limit off.
        if (editText != null && context != null && maxLength > 0) {
            if (s != null && s.length() > maxLength) {
                String cutText = s.toString();
                cutText = Utils.afterBeyondMaxText(editText.getSelectionStart(),
                        maxLength, cutText);
                // setText calls this method again; the length check decides whether that second
                // pass trims anything further.
                editText.setText(cutText);
                editText.setSelection(cutText.length());
                CommonUI.showTipInfo(context, toast);
            }
        }
    }
}
