/*
 * Shows a small tip popup with a cancel button at an anchor view, and can hide or reshow its
 * content as a tracked view scrolls out of or into sight. The popup and its view are built on the
 * first show and reused. Each show sets a flag in ConfigSp and posts the actual display 100 ms
 * later. setContentViewGoneWhenTargetViewHide adds a draw listener that rechecks visibility every
 * frame, and release removes it.
 */
package com.dw.btime.idea.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.parent.R;
import com.dw.core.utils.ViewUtils;

public class PhotoShopTipPop {
    private PopupWindow popupWindow;
    private LinearLayout tipView;
    private TextView tipText;
    private ImageView cancelImageView;
    private ViewTreeObserver.OnDrawListener drawListener;
    private View targetView;

    public void show(Context context, View targetView) {
        // The default offset is 10 dp on each axis.
        int xOffset = BTScreenUtils.dp2px(context, 10);
        int yOffset = BTScreenUtils.dp2px(context, 10);
        show(context, targetView, xOffset, yOffset);
    }

    public void show(Context context, final View anchorView, final int xOffset, final int yOffset) {
        if (popupWindow == null) {
            tipView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.drag_picture_indicator, null);
            popupWindow = new PopupWindow(tipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            tipText = tipView.findViewById(R.id.drag_indicator_tv);
            tipText.setText(R.string.str_click_to_photo_shop_pic);
            cancelImageView = tipView.findViewById(R.id.drag_indicator_cancel_iv);
            cancelImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();

                }
            });
            // Measured once with UNSPECIFIED specs so its natural height is known before it is
            // ever shown, which the y offset below needs.
            tipView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // showAsDropDown places the tip below the anchor's bottom, so subtracting its height lifts
        // it. With a tip 40 px tall and yOffset 30, yPos is -10, so the tip spans from 10 px above
        // the anchor's bottom to 30 px below it.
        final int yPos = yOffset - tipView.getMeasuredHeight();
        ConfigSp.getInstance().setShowPhotoShopIndicatorFlag(true);
        LifeApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception thrown while showing is swallowed, so the tip may silently not
                    // appear.
                    popupWindow.showAsDropDown(anchorView, xOffset, yPos);
                } catch (Exception e) {

                }
            }
        }, 100);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void setContentViewGoneWhenTargetViewHide(View view) {
        if (view == null) {
            return;
        }
        // Only the first call registers a listener; later calls with another view are ignored
        // until release.
        if (drawListener == null) {
            targetView = view;
            drawListener = new ViewTreeObserver.OnDrawListener() {
                @Override
                public void onDraw() {
                    updateIndicatorVisibility();
                }
            };
            targetView.getViewTreeObserver().addOnDrawListener(drawListener);
        }
    }

    public void release() {
        if (targetView != null && drawListener != null) {
            targetView.getViewTreeObserver().removeOnDrawListener(drawListener);
        }
        targetView = null;
        drawListener = null;
    }

    private void updateIndicatorVisibility() {
        if (targetView == null) {
            return;
        }
        Rect rect = new Rect();
        // A view that is fully off screen hides the tip. A visible view shows it only when more
        // than a quarter of its height is visible. For a 200 px view, 60 px visible shows the tip,
        // while 40 px leaves it as it was.
        boolean shown = targetView.getGlobalVisibleRect(rect);
        if (!shown) {
            if (popupWindow != null && popupWindow.getContentView() != null) {
                ViewUtils.setViewInVisible(popupWindow.getContentView());
            }
        } else {
            int rectHeight = rect.bottom - rect.top;
            int viewHeight = targetView.getHeight();
            if (rectHeight > viewHeight / 4) {
                if (popupWindow != null && popupWindow.getContentView() != null) {
                    ViewUtils.setViewVisible(popupWindow.getContentView());
                }
            }
        }
    }

    public static boolean canShowPop() {
        // Returns the flag stored in ConfigSp.
        return ConfigSp.getInstance().isShowPhotoShopIndicator();
    }
}
