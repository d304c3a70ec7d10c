/*
 * TextView that recovers from layout and drawing failures by falling back to other text. Index
 * exceptions in measuring, gravity changes and setText swap the text for its plain String form,
 * which drops any spans, and then retry. A failed draw shows the fallback text passed to
 * setText(text, fallbackText).
 */
package com.dw.btime.config.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dw.btime.base_library.view.text.MonitorTextView;

public class TextViewEx extends MonitorTextView {

    /**
     * Null unless set through the two-argument setText, in which case a failed draw shows null
     * text.
     */
    private String fallbackText;

    public TextViewEx(Context context) {
        super(context);
    }

    public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setText(CharSequence text, String fallbackText) {
        this.fallbackText = fallbackText;
        setText(text);
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (StackOverflowError error) {
            // StackOverflowError is an Error, not an Exception, so it needs its own catch. Both
            // paths show the fallback text instead of redrawing.
            setText(fallbackText);
        } catch (Exception e) {
            setText(fallbackText);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (ArrayIndexOutOfBoundsException e) {
            setText(getText().toString());
            // Measures again on the plain text; a second failure is not caught here.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (StringIndexOutOfBoundsException e) {
            setText(getText().toString());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IndexOutOfBoundsException e) {
            setText(getText().toString());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setGravity(int gravity) {
        try {
            super.setGravity(gravity);
        } catch (ArrayIndexOutOfBoundsException e) {
            setText(getText().toString());
            super.setGravity(gravity);
        } catch (StringIndexOutOfBoundsException e) {
            setText(getText().toString());
            super.setGravity(gravity);
        } catch (IndexOutOfBoundsException e) {
            setText(getText().toString());
            super.setGravity(gravity);
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        try {
            super.setText(text, type);
        } catch (ArrayIndexOutOfBoundsException e) {
            // setText(String) comes back through this override with the plain text.
            setText(text.toString());
        } catch (StringIndexOutOfBoundsException e) {
            setText(text.toString());
        } catch (IndexOutOfBoundsException e) {
            setText(text.toString());
        }
    }

}
