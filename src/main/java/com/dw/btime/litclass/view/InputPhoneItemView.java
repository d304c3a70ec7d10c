/*
 * A row view holding one phone-number field and a cancel button, wired up in onFinishInflate. It
 * therefore has to be inflated from a layout that contains cancel_btn and input_et. The cancel
 * button passes this view to the remove listener. Every text edit passes the text to the check
 * listener and then resets the view to normal. setError colours the text and records the ERROR
 * state that isErrorState reports.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.base_library.view.MonitorEditText;

public class InputPhoneItemView extends RelativeLayout {
    private OnRemoveListener removeListener;
    private OnCheckInputListener checkListener;
    private MonitorEditText phoneEdit;
    /**
     * Starts as NORMAL, so a fresh view is never reported as failed.
     */
    private int state = InputState.NORMAL;

    public InputPhoneItemView(Context context) {
        super(context);
    }

    public InputPhoneItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputPhoneItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRemoveListener(OnRemoveListener listener){
        this.removeListener = listener;
    }

    public void setOnCheckInputListener(OnCheckInputListener listener) {
        this.checkListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ImageView cancelBtn = (ImageView) findViewById(R.id.cancel_btn);
        // Stays null if the view is built only through a constructor, which is why getPhone,
        // setError and setNormal guard against it.
        phoneEdit = (MonitorEditText) findViewById(R.id.input_et);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (removeListener != null) {
                    removeListener.onRemove(InputPhoneItemView.this);
                }
            }
        });
        phoneEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // The cursor is shown on the first touch-down; returning false lets the
                    // EditText still handle the touch as usual.
                    phoneEdit.setCursorVisible(true);
                }
                return false;
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The check listener runs before setNormal, so after every edit the view ends up
                // NORMAL, and an error has to be marked by a later setError call.
                if (checkListener != null) {
                    checkListener.onCheck(editable.toString());
                }
                setNormal();
            }
        });
    }

    public String getPhone() {
        if (phoneEdit != null) {
            // Returns the trimmed text, or null only when the field was never inflated.
            return phoneEdit.getText().toString().trim();
        }
        return null;
    }

    public void setError() {
        if (phoneEdit != null) {
            phoneEdit.setTextColor(getResources().getColor(R.color.text_notice));
        }
        state = InputState.ERROR;
    }

    public void setNormal() {
        if (phoneEdit != null) {
            phoneEdit.setTextColor(getResources().getColor(R.color.text_normal));
        }
        state = InputState.NORMAL;
    }

    /**
     * @return 当前phone是否处于校验失败的状态
     */
    public boolean isErrorState() {
        return state == InputState.ERROR;
    }

    public static class InputState{
        /**
         * These values are only compared by isErrorState; no other meaning is attached to them.
         */
        public static final int NORMAL = 1;
        public static final int ERROR = 0;
    }

    public interface OnRemoveListener {
        void onRemove(InputPhoneItemView view);
    }

    public interface OnCheckInputListener {
        void onCheck(String phone);
    }
}
