/*
 * Lets the user type a six-box verification code. One EditText takes the typing, and six TextViews
 * show each character. On every text change, the boxes are redrawn from the EditText: boxes past
 * the typed length are cleared, the typed characters are written in, and the box for the next
 * character is highlighted. When the text reaches exactly six characters, the keyboard is hidden
 * and the listener gets the code. The EditText holds the real value and the boxes only mirror it,
 * which is why resetInputStatus clears both.
 */
package com.dw.btime.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.core.utils.KeyBoardUtils;

public class CodeInputView extends RelativeLayout {
    /**
     * Display boxes for character positions 0 to 5, in order.
     */
    private TextView digitView1;
    private TextView digitView2;
    private TextView digitView3;
    private TextView digitView4;
    private TextView digitView5;
    private TextView digitView6;
    private EditText inputEdit;

    /**
     * May be null; it is consulted only when the text length reaches six.
     */
    private OnCodeInputListener codeInputListener;

    public CodeInputView(Context context) {
        super(context);
    }

    public CodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CodeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The watcher is registered before setText(""), so that call goes through the same redraw
        // path as a user edit.
        inputEdit = (EditText) findViewById(R.id.edit);
        digitView1 = (TextView) findViewById(R.id.tv1);
        digitView2 = (TextView) findViewById(R.id.tv2);
        digitView3 = (TextView) findViewById(R.id.tv3);
        digitView4 = (TextView) findViewById(R.id.tv4);
        digitView5 = (TextView) findViewById(R.id.tv5);
        digitView6 = (TextView) findViewById(R.id.tv6);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                setText(editable);
            }
        });
        // Initial state: first box highlighted, focus on the EditText and the soft keyboard
        // opened.
        highlightDigitBox(1);
        inputEdit.requestFocus();
        inputEdit.setText("");
        inputEdit.setFocusable(true);
        KeyBoardUtils.showSoftKeyBoard(inputEdit);
    }

    /**
     * Example "123": boxes 4 to 6 are cleared, boxes 1 to 3 show 1, 2 and 3, and box 4 is
     * highlighted. Empty or null text clears every box and highlights the first.
     */
    private void setText(Editable editable) {
        if (editable != null && editable.length() > 0) {
            String str = editable.toString();
            int len = str.length();
            // Clearing comes first so that characters from a longer earlier text disappear, for
            // example after a backspace from four characters to three.
            setText(len);

            for (int i = 0; i < str.length(); i++) {
                setDigitChar(i, str.charAt(i));
            }
            // len + 1 is the 1-based box for the next character. At six characters this is 7,
            // which dims every box.
            highlightDigitBox(len + 1);
            // Only exactly six characters finish input; any longer text skips this branch.
            if (len == 6) {
                //输入完成
                KeyBoardUtils.hideSoftKeyBoard(inputEdit);
                if (codeInputListener != null && inputEdit != null && inputEdit.getText() != null) {
                    codeInputListener.onCodeInputEnd(inputEdit.getText().toString());
                }
            }
        } else {
            highlightDigitBox(1);
            setText(0);
        }
    }

    /**
     * i is 0-based; any index of 6 or more is ignored, so only the first six characters are shown.
     */
    private void setDigitChar(int i, char c) {
        switch (i) {
            case 0:
                digitView1.setText(String.valueOf(c));
                break;
            case 1:
                digitView2.setText(String.valueOf(c));
                break;
            case 2:
                digitView3.setText(String.valueOf(c));
                break;
            case 3:
                digitView4.setText(String.valueOf(c));
                break;
            case 4:
                digitView5.setText(String.valueOf(c));
                break;
            case 5:
                digitView6.setText(String.valueOf(c));
                break;
            default:
                break;
        }
    }

    /**
     * index is the number of characters kept; boxes after it are cleared. 0, 6 or any other
     * unlisted value clears all six. That is harmless for six or more characters, because the
     * caller's loop fills the boxes again afterwards.
     */
    private void setText(int index) {
        switch (index) {
            case 1:
                digitView2.setText("");
                digitView3.setText("");
                digitView4.setText("");
                digitView5.setText("");
                digitView6.setText("");
                break;
            case 2:
                digitView3.setText("");
                digitView4.setText("");
                digitView5.setText("");
                digitView6.setText("");
                break;
            case 3:
                digitView4.setText("");
                digitView5.setText("");
                digitView6.setText("");
                break;
            case 4:
                digitView5.setText("");
                digitView6.setText("");
                break;
            case 5:
                digitView6.setText("");
                break;
            default:
                digitView1.setText("");
                digitView2.setText("");
                digitView3.setText("");
                digitView4.setText("");
                digitView5.setText("");
                digitView6.setText("");
                break;
        }

    }

    /**
     * len is the 1-based box to highlight with bg_code_input; all other boxes get
     * bg_code_input_dis. 1 and every unlisted value (0, or 8 and up) highlight the first box, and
     * 7 dims all six.
     */
    private void highlightDigitBox(int len) {
        switch (len) {
            case 1:
            default:
                digitView1.setBackgroundResource(R.drawable.bg_code_input);
                digitView2.setBackgroundResource(R.drawable.bg_code_input_dis);
                digitView3.setBackgroundResource(R.drawable.bg_code_input_dis);
                digitView4.setBackgroundResource(R.drawable.bg_code_input_dis);
                digitView5.setBackgroundResource(R.drawable.bg_code_input_dis);
                digitView6.setBackgroundResource(R.drawable.bg_code_input_dis);
                break;
            case 2:
                digitView1.setBackgroundResource(R.drawable.bg_code_input_dis);
                digitView2.setBackgroundResource(R.drawable.bg_code_input);
                digitView3.setBackgroundResource(R.drawable.bg_code_input_dis);
                digitView4.setBackgroundResource(R.drawable.bg_code_input_dis);
                digitView5.setBackgroundResource(R.drawable.bg_code_input_dis);
                digitView6.setBackgroundResource(R.drawable.bg_code_input_dis);
                break;
            case 3:
                digitView1.setBackgroundResource(R.drawable.bg_code_input_dis);
                digitView2.setBackgroundResource(R.drawable.bg_code_input_dis);
                digitView3.setBackgroundResource(R.drawable.bg_code_input);
                digitView4.setBackgroundResource(R.drawable.bg_code_input_dis);
                digitView5.setBackgroundResource(R.drawable.bg_code_input_dis);
                digitView6.setBackgroundResource(R.drawable.bg_code_input_dis);
                break;
            case 4:
                digitView1.setBackgroundResource(R.drawable.bg_code_input_dis);
                digitView2.setBackgroundResource(R.drawable.bg_code_input_dis);
                digitView3.setBackgroundResource(R.drawable.bg_code_input_dis);
                digitView4.setBackgroundResource(R.drawable.bg_code_input);
                digitView5.setBackgroundResource(R.drawable.bg_code_input_dis);
                digitView6.setBackgroundResource(R.drawable.bg_code_input_dis);
                break;
            case 5:
                digitView1.setBackgroundResource(R.drawable.bg_code_input_dis);
                digitView2.setBackgroundResource(R.drawable.bg_code_input_dis);
                digitView3.setBackgroundResource(R.drawable.bg_code_input_dis);
                digitView4.setBackgroundResource(R.drawable.bg_code_input_dis);
                digitView5.setBackgroundResource(R.drawable.bg_code_input);
                digitView6.setBackgroundResource(R.drawable.bg_code_input_dis);
                break;
            case 6:
                digitView1.setBackgroundResource(R.drawable.bg_code_input_dis);
                digitView2.setBackgroundResource(R.drawable.bg_code_input_dis);
                digitView3.setBackgroundResource(R.drawable.bg_code_input_dis);
                digitView4.setBackgroundResource(R.drawable.bg_code_input_dis);
                digitView5.setBackgroundResource(R.drawable.bg_code_input_dis);
                digitView6.setBackgroundResource(R.drawable.bg_code_input);
                break;
            case 7:
                digitView1.setBackgroundResource(R.drawable.bg_code_input_dis);
                digitView2.setBackgroundResource(R.drawable.bg_code_input_dis);
                digitView3.setBackgroundResource(R.drawable.bg_code_input_dis);
                digitView4.setBackgroundResource(R.drawable.bg_code_input_dis);
                digitView5.setBackgroundResource(R.drawable.bg_code_input_dis);
                digitView6.setBackgroundResource(R.drawable.bg_code_input_dis);
                break;
        }
    }

    /**
     * Returns the boxes and the EditText to their initial empty state with the first box
     * highlighted; the keyboard is left as it is.
     */
    public void resetInputStatus(){
        highlightDigitBox(1);
        setText(0);
        if(inputEdit != null)
            inputEdit.setText("");
    }


    public interface OnCodeInputListener {
        /**
         * Receives the EditText's full text at the moment its length becomes six.
         */
        void onCodeInputEnd(String code);
    }

    public void setCodeInputListener(OnCodeInputListener codeInputListener) {
        this.codeInputListener = codeInputListener;
    }

    /**
     * Keyboard helpers for the host screen; both act on the EditText, the view that holds focus.
     */
    public void hideSoftKeyBoard(){
        KeyBoardUtils.hideSoftKeyBoard(inputEdit);
    }

    public void showSoftKeyBoard(){
        KeyBoardUtils.showSoftKeyBoard(inputEdit);
    }
}
