/*
 * Shows a small popup with three entries. Each entry reports its POSITION_ constant to the
 * listener and then dismisses the popup. The content is measured once at construction, and that
 * one width and height is used for the window size, for the outside-touch test and for placing the
 * popup above an anchor in showAsDropUp. A touch interceptor records each ACTION_DOWN position and
 * dismisses the popup when the touch falls outside the measured rectangle.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.community.R;

public class TopicPopupWindow extends PopupWindow {
    private View publishItem;
    private View videoItem;
    private View questionItem;

    /**
     * -1 means no touch has been seen yet; isTouchInside treats negative coordinates as outside.
     */
    private float touchX = -1;
    private float touchY = -1;

    private int popupWidth;
    private int popupHeight;
    private Context context;
    private OnItemClickListener itemClickListener;

    public static final int POSITION_PUBLISH = 0;
    public static final int POSITION_VIDEO = 1;
    public static final int POSITION_QUESTION = 2;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public TopicPopupWindow(Context context, OnItemClickListener listener) {
        super(context);
        this.context = context;
        itemClickListener = listener;
        setupViews();
    }

    private void setupViews() {

        View mView = LayoutInflater.from(context).
                inflate(R.layout.pop_topic, null, false);
        // Measuring with no size limits gives the layout its natural size, which is then fixed as
        // the window size.
        mView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        popupWidth = mView.getMeasuredWidth();
        popupHeight = mView.getMeasuredHeight();

        setContentView(mView);
        setWidth(popupWidth);
        setHeight(popupHeight);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = event.getX();
                    touchY = event.getY();
                    if (!isTouchInside()) {
                        dismiss();
                    }
                }
                // Returning false lets the event continue to normal handling, so the entries still
                // get their clicks.
                return false;
            }
        });
        setAnimationStyle(R.style.TopicPopupWindows);

        publishItem = mView.findViewById(R.id.rl_publish);
        videoItem = mView.findViewById(R.id.rl_video);
        questionItem = mView.findViewById(R.id.ll_question);

        publishItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(POSITION_PUBLISH);
                }
                // Dismisses after notifying, so the listener runs while the popup is still
                // showing.
                dismiss();
            }
        });

        questionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(POSITION_QUESTION);
                }
                dismiss();
            }
        });

        videoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(POSITION_VIDEO);
                }
                dismiss();
            }
        });


    }

    /**
     * Coordinates are relative to the popup content, so inside means 0 up to the measured size.
     * Example with a 300x200 popup: (150, 120) is inside, while (150, 250) and (-5, 50) are
     * outside.
     */
    private boolean isTouchInside() {
        if (touchX < 0 ) {
            return false;
        }
        if (touchY < 0) {
            return false;
        }
        if (touchY < popupHeight
                && touchX < popupWidth ) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 在锚点上方显示
     * @param anchor
     */
    public void showAsDropUp(View anchor) {
        // With gravity 0 the x and y are screen offsets from the top-left. Example: anchor left at
        // 900, width 100, gap 18 and popup width 300 give x = 682, putting the popup's right edge
        // 18 px left of the anchor's right edge. Its bottom sits one gap above the anchor's top.
        int gap = BTScreenUtils.dp2px(context, 6);
        int[] outLocation = new int[2];
        // 获取在整个屏幕内的绝对坐标，注意这个值是要从屏幕顶端算起，也就是包括了通知栏的高度
        anchor.getLocationOnScreen(outLocation);

        showAtLocation(anchor, 0, outLocation[0] + anchor.getWidth() - gap - popupWidth,
                outLocation[1] - popupHeight - gap);
    }

}
