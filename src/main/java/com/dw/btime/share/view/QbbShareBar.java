/*
 * Shows a ShareBarView in a dialog anchored to the bottom of the screen and relays its events. The
 * constructor creates the ShareBarView and registers itself as its item listener. Each
 * showShareBar builds a new Dialog around that same view, sets the content from build() and
 * reports onShow, while onHide comes from the dialog's dismiss listener. Share clicks notify the
 * listener and then hide the bar, cancel only hides it, and font changes go to a separate font
 * listener. The setters forward to the ShareBarView when it exists.
 */
package com.dw.btime.share.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.share.R;

public class QbbShareBar implements ShareBarView.OnShareItemClick {

    private Context context;
    private ShareBarView shareBarView;
    private Dialog dialog;
    private OnQbbShareBarListener listener;
    private OnQbbWebViewFontChangeListener webViewFontChangeListener;
    /**
     * Style given to the ShareBarView; showShareBar(int, Context) reapplies it only when it
     * differs.
     */
    private int styleView;

    public QbbShareBar(
        final Context context,
        int styleView) {
        this.context = context;
        this.styleView = styleView;
        initShareBarView();
    }

    private void initShareBarView() {
        if (null == shareBarView) {
            shareBarView = new ShareBarView(context);
        }
        // Reuses an existing view and reapplies the style and this listener; it is called again
        // when the style changes.
        shareBarView.setStyleView(styleView)
                .setOnShareItemClickListener(this);
    }

    public void setOnShareBarListener(OnQbbShareBarListener listener) {
        this.listener = listener;
    }

    public void setOnQbbWebViewFontChangeListener(OnQbbWebViewFontChangeListener webViewFontChangeListener) {
        this.webViewFontChangeListener = webViewFontChangeListener;
    }

    public void unInit(){
        // The listener is cleared before dismissing, so this dismissal reports no onHide. The font
        // listener is kept.
        listener = null;
        if (dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }

    private Dialog createDialog(Context act) {
        if (shareBarView == null) {
            initShareBarView();
        }
        // Each call creates a new Dialog and overwrites the field; an earlier dialog is
        // dismissed first.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new Dialog(act, R.style.bt_custom_dialog);
        Window window = dialog.getWindow();
        // Without a window nothing is shown, and showShareBar then sets the dialog field to null.
        if (window == null){
            return null;
        }
        window.setWindowAnimations(R.style.action_bar_anim);
        window.setGravity(Gravity.BOTTOM);
        // In landscape the width is taken from getScreenHeight, otherwise from getScreenWidth. The
        // height wraps its content.
        int width = context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? BTScreenUtils.getScreenHeight(context) : BTScreenUtils.getScreenWidth(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The Android framework requires requestFeature to run before any content is set on the
        // window, so it comes before setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // fully transparent white background
        window.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        // The same ShareBarView supplies the content of each new dialog through build().
        window.setContentView(shareBarView.build(), params);
        return dialog;
    }

    public void showShareBar(Context ctx) {
        // Any exception while building or showing is caught and printed, so the caller gets no
        // error. If the exception came before show(), no onShow is reported.
        try {
            dialog = createDialog(ctx);
            if (null == dialog) {
                return;
            }
            // Fires on every dismissal, whether from hideShareBar, a share click or the user, and
            // reports onHide if a listener is still set.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (null != listener) {
                        listener.onHide();
                    }
                }
            });
            dialog.show();
            // onShow is reported only after show() has returned.
            if (null != listener) {
                listener.onShow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showShareBar(int styleView, Context ctx) {
        // A changed style is stored and reapplied to the existing ShareBarView before the dialog
        // is rebuilt.
        if (this.styleView != styleView) {
            this.styleView = styleView;
            initShareBarView();
        }
        showShareBar(ctx);
    }

    public void hideShareBar() {
        // Only a showing dialog is dismissed and dropped. A dialog that was created but is not
        // showing stays in the field until the next createDialog dismisses it.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public boolean isShareBarShow() {
        boolean isShow = (null != dialog && dialog.isShowing());
        return isShow;
    }

    @Override
    public void onShare(int shareType) {
        // The listener hears the share type before the bar hides, so onShare comes before onHide.
        if (listener != null) {
            listener.onShare(shareType);
        }
        hideShareBar();
    }

    @Override
    public void onCancel() {
        hideShareBar();
    }

    @Override
    public void onFontChange(View view, int fontScale) {
        // Font changes do not hide the bar, so several scale changes can follow one show.
        if (webViewFontChangeListener != null) {
            webViewFontChangeListener.onWebFontScaleChange(view, fontScale);
        }
    }

    /**
     * This setter and the ones below only forward to the ShareBarView, and do nothing if it is
     * null.
     */
    public void setTextSize(int size) {
        if (shareBarView != null) {
            shareBarView.setTextSize(size);
        }
    }

    public void setEditImageTvVisible(boolean flag) {
        if (shareBarView != null) {
            shareBarView.setEditImageTvVisible(flag);
        }

    }

    public void setEditContentTvVisible(boolean flag) {
        if (shareBarView != null) {
            shareBarView.setEditContentTvVisible(flag);
        }
    }

    public void setOriginalTvVisible(boolean flag, boolean isOpSuccess) {
        if (shareBarView != null) {
            shareBarView.setOriginalTvVisible(flag, isOpSuccess);
        }
    }

    public void setFavorBtnState(boolean isFavor) {
        if (shareBarView != null) {
            shareBarView.setFavorBtnState(isFavor);
        }
    }

    public void setFollowBtnState(boolean isFavor) {
        if (shareBarView != null) {
            shareBarView.setFollowBtnState(isFavor);
        }
    }

    public void showFileSize(boolean visible, long fileSize) {
        if (shareBarView != null) {
            shareBarView.showFileSize(visible, fileSize);
        }

    }

    public void setDeleteTvVisible(boolean visible) {
        if (shareBarView != null) {
            shareBarView.setDeleteTvVisible(visible);
        }

    }

    public void setReportTvVisible(boolean visible) {
        if (shareBarView != null) {
            shareBarView.setReportTvVisible(visible);
        }

    }

    public void setFollowTvVisible(boolean visible) {
        if (shareBarView != null) {
            shareBarView.setFollowTvVisible(visible);
        }
    }

    public void setDownloadTvVisible(boolean visible) {
        if (shareBarView != null) {
            shareBarView.setDownloadTvVisible(visible);
        }
    }

    public void setFavorBtnVisible(boolean b) {
        if (shareBarView != null) {
            shareBarView.setFavorBtnVisible(b);
        }
    }

    public void showCancel(boolean showCancel) {
        if (shareBarView != null) {
            shareBarView.setShowCancel(showCancel);
        }
    }


    public void setSecondActionTypes(int[] types) {
        if (shareBarView != null) {
            shareBarView.setSecondActionTypes(types);
        }

    }

    public void layoutIfNeed() {
        if (shareBarView != null) {
            shareBarView.layoutIfNeed();
        }
    }

    /**
     * Receives show, hide and share events. unInit clears it, so events after that are dropped.
     */
    public interface OnQbbShareBarListener {
        /**
         * 当分享的ShareBar显示时触发
         */
        void onShow();

        /**
         * 当分享的ShareBar隐藏时触发
         */
        void onHide();

        /**
         * 点击分享
         *
         * @param shareType 分享的类型
         */
        void onShare(int shareType);
    }

    /**
     * Receives font scale changes from the share bar, together with the view that raised them.
     */
    public interface OnQbbWebViewFontChangeListener {

        void onWebFontScaleChange(View view, int size);
    }
}
