/*
 * Shows a text tip in a popup just above an anchor's bottom edge, after a 100 ms delay. The popup
 * is built on the first show and reused. Every show sets a flag in ConfigSp, and canShowPop reads
 * that flag back. Optionally a draw listener on a target view hides the tip's content when the
 * target leaves the screen and shows it again once enough of it is visible. release must be called
 * to remove that listener.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.community.R;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.core.utils.ViewUtils;

public class CommunityPhotoShopTipPop {

    private PopupWindow popupWindow;
    private LinearLayout tipLayout;
    private TextView tipTextView;
    private ImageView cancelImageView;

    /**
     * Uses a 10dp offset on both axes.
     */
    public void show(Context context, View anchor) {
        show(context, anchor, BTScreenUtils.dp2px(context, 10), BTScreenUtils.dp2px(context, 10));
    }

    /**
     * 展示文本提示
     */
    public void show(final Context context, final View anchor, int xOffset, int yOffset) {
        // Built once, so the context and layout from the first call are used for every later show.
        if (popupWindow == null) {
            tipLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.community_drag_picture_indicator, null);
            popupWindow = new PopupWindow(tipLayout,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            tipTextView = tipLayout.findViewById(R.id.drag_indicator_tv);
            tipTextView.setText(R.string.str_click_to_photo_shop_pic);
            cancelImageView = tipLayout.findViewById(R.id.drag_indicator_cancel_iv);
            cancelImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            //手动计算高度用于显示
            tipLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
        final int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // showAsDropDown places the popup's top at the anchor's bottom plus the y offset, so
        // subtracting the measured height lifts it up by its own height. For example, a yOffset of
        // 20px and a height of 60px give -40, putting the top 40px above the anchor's bottom.
        final int dropY = yOffset - tipLayout.getMeasuredHeight();
        // Set when the show is requested, before the delayed show runs or even if it fails.
        ConfigSp.getInstance().setShowPhotoShopIndicatorFlag(true);
        // The show runs 100 ms later on the application handler. Any exception it throws is
        // swallowed, so the tip may simply not appear.
        LifeApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    popupWindow.showAsDropDown(anchor, xOffset, dropY);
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

    /**
     * Returns the value stored in ConfigSp by the flag that show sets.
     */
    public static boolean canShowPop() {
        return ConfigSp.getInstance().isShowPhotoShopIndicator();
    }

    private View targetView;
    private ViewTreeObserver.OnDrawListener drawListener;

    /**
     * apply target view,and dismiss content view when the target view not visible
     */
    public void setContentViewGoneWhenTargetViewHide(final View targetView) {
        if (targetView == null) {
            return;
        }
        if (drawListener == null) {
            this.targetView = targetView;
            drawListener = new ViewTreeObserver.OnDrawListener() {
                @Override
                public void onDraw() {
                    updateContentVisibility();
                }
            };
            this.targetView.getViewTreeObserver().addOnDrawListener(drawListener);
        }
    }

    /**
     * Removes the draw listener and drops the target, so a different target can then be
     * registered.
     */
    public void release() {
        if (targetView != null && drawListener != null) {
            targetView.getViewTreeObserver().removeOnDrawListener(drawListener);
        }
        targetView = null;
        drawListener = null;
    }

    /**
     * Runs on every draw of the target. Content becomes invisible when no part of the target is on
     * screen, and visible again only when more than a quarter of its height shows. In between,
     * nothing changes: with a 200px target and 40px showing, 40 is not above 50, so the current
     * state stays.
     */
    private void updateContentVisibility() {
        if (targetView == null) {
            return;
        }
        Rect rect = new Rect();
        if (!targetView.getGlobalVisibleRect(rect)) {
            if (popupWindow != null && popupWindow.getContentView() != null) {
                ViewUtils.setViewInVisible(popupWindow.getContentView());
            }
        } else if (rect.bottom - rect.top > (targetView.getHeight() / 4)) {
            if (popupWindow != null && popupWindow.getContentView() != null) {
                ViewUtils.setViewVisible(popupWindow.getContentView());
            }
        }
    }

}
