/*
 * Vertical A–Z index bar for the dialing code list, drawn below a header strip whose height comes
 * from height_area_head_view. onDraw spreads the 26 letters evenly over the remaining height and
 * highlights selectedIndex. dispatchTouchEvent maps the touch's y position onto the same slots,
 * updates selectedIndex, shows the letter in the optional overlay TextView and reports each new
 * letter to the listener.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;

public class IntelCodeSideBar extends View {
    // 触摸事件
    private OnTouchingLetterChangedListener listener;
    // 26个字母
    public static String[] A_Z = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
            "W", "X", "Y", "Z"};
    /**
     * -1 means no letter is highlighted. Any other value is an index into A_Z.
     */
    private int selectedIndex = -1;
    private Paint paint = new Paint();
    private TextView textView;

    public IntelCodeSideBar(Context context) {
        super(context);
    }

    public IntelCodeSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntelCodeSideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 设置透明背景
        setBackgroundColor(Color.argb(0, 0, 0, 0));
        // For example, a 600 px view with an 80 px header leaves 520 px, so each letter gets 20
        // px. Letter i's baseline is at 20*i + 20 + 80: A at 100 and Z at 600.
        int height = getResources().getDimensionPixelSize(R.dimen.height_area_head_view);
        int headHeight = getHeight()-height;  // 获取对应高度
        int width = getWidth(); // 获取对应宽度
        int singleHeight = headHeight / A_Z.length;// 获取每一个字母的高度

        for (int i = 0; i < A_Z.length; i++) {
            // The paint is set up again for each letter because the reset at the end of the loop
            // clears the selected letter's color and bold.
            paint.setColor(getResources().getColor(R.color.text_normal));
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_area_slider_bar));
            if (i == selectedIndex) {
                paint.setColor(getResources().getColor(R.color.text_Y1));
                paint.setFakeBoldText(true);
            }
            // width / 2 is integer division, done before the float half-width is subtracted.
            float xPos = width / 2 - paint.measureText(A_Z[i]) / 2;
            // x坐标等于中间-字符串宽度的一半.
            float yPos = singleHeight * i + singleHeight+height;
            canvas.drawText(A_Z[i], xPos, yPos, paint);
            paint.reset();// 重置画笔
        }
    }

	@Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();// 点击y坐标
        final int oldChoose = selectedIndex;// 上一次点击位置
        final int height = getResources().getDimensionPixelSize(R.dimen.height_area_head_view);
        // Uses the same slots as onDraw. In the 600/80 example, y = 150 gives (150-80)/520*26 =
        // 3.5, which truncates to 3, the letter D.
        final float yFloat = (y-height)/(getHeight()-height); //计算拉动起始位置为头部区域底下的比例
        final int c = (int) (yFloat * A_Z.length);
        switch (action) {
            // ACTION_UP and ACTION_CANCEL clear the selection and hide the overlay. Every other
            // action goes to default.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting to -1 also lets the next press on the same letter fire the listener
                // again.
                selectedIndex = -1;
                invalidate();
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // Fires only when the slot changes, so sliding within one letter reports it once.
                // Out-of-range slots are ignored and keep the old selection: y = 20 gives -3, and
                // anything past Z gives 26 or more.
                if (oldChoose != c) {
                    if (c >= 0 && c < A_Z.length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(A_Z[c]);
                        }
                        if (textView != null) {
                            textView.setText(A_Z[c]);
                            textView.setVisibility(View.VISIBLE);
                        }
                        selectedIndex = c;
                        invalidate();
                    }
                }

                break;
        }
        // Returning true consumes every event, including ones the bar ignores.
        return true;
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String strC);
    }

}
