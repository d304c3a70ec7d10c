/*
 * Builds a modal paywall dialog with an optional title, description and cover image, plus close
 * and unlock controls, sized to the screen width minus a fixed side margin. The constructor
 * inflates and sizes everything once. setup stores the course id, fills or hides each text view
 * and starts loading the cover through an image-load callback that shows or hides it. Either
 * control dismisses the dialog and then reports the stored course id to the listener: onHide for
 * close and onUnlock for unlock. destroy dismisses the dialog and drops the listener, so later
 * clicks report nothing.
 */
package com.dw.btime.course.controller.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.core.imageloader.request.target.ITarget;

public class CoursePayAlertDialog implements View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private TextView titleView;
    private ImageView headCoverView;
    private TextView desView;
    private ImageView closeButton;
    private View unlockButton;
    /**
     * Notified on both close and unlock, always with the course id from the last setup call.
     */
    private OnUnLockListener unlockListener;
    private float width;
    private float coverHeight;
    private long courseId;

    public CoursePayAlertDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.course_pay_alert_dialog, null);
        titleView = (TextView) contentView.findViewById(R.id.title_tv);
        desView = (TextView) contentView.findViewById(R.id.des_tv);
        unlockButton = contentView.findViewById(R.id.unlock_btn);
        closeButton = (ImageView) contentView.findViewById(R.id.close_iv);
        headCoverView = (ImageView) contentView.findViewById(R.id.head_cover_iv);
        closeButton.setOnClickListener(this);
        unlockButton.setOnClickListener(this);
        dialog = new Dialog(context, R.style.bt_custom_dialog);
        this.context = context;
        Window window = dialog.getWindow();
        // With no window the constructor returns early, so width and coverHeight stay 0 and the
        // cover keeps its layout size.
        if (window == null) {
            if (DWUtils.DEBUG) {
                BTLog.w("CoursePayAlertDialog", "dialog window is null");
            }
            return;
        }

        // The margin is 43dp per side: a 1080px-wide screen at density 3 leaves 1080 - 258 = 822px
        // for the dialog.
        int offset = BTScreenUtils.dp2px(context, 43.0f);
        int screenWidth = BTScreenUtils.getScreenWidth(context);
        int width = screenWidth - offset * 2;
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The no-title feature must be requested before the content view is set, otherwise the
        // framework throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // Zero alpha in this color makes the window background transparent, leaving the layout's
        // own background visible.
        window.setBackgroundDrawable(new ColorDrawable(0xffffff));
        window.setContentView(contentView, lp);
        this.width = width;
        // The cover height follows a fixed ratio to the width; 822px wide gives 822 / 2.0955882 ≈
        // 392px high.
        this.coverHeight = width / 2.0955882f;
        adjustCoverSize();
    }

    private void adjustCoverSize() {
        if (headCoverView == null) {
            return;
        }
        ViewGroup.LayoutParams lp = headCoverView.getLayoutParams();
        if (lp != null) {
            lp.width = (int) width;
            lp.height = (int) coverHeight;
            headCoverView.setLayoutParams(lp);
        }
    }

    public void setUnLockListener(OnUnLockListener listener) {
        this.unlockListener = listener;
    }

    public void setup(long courseId, String title, String des, String coverUrl) {
        this.courseId = courseId;
        // An empty or null title collapses its view and clears old text, so reusing the dialog
        // never shows the previous course's title.
        if (!TextUtils.isEmpty(title)) {
            IdeaViewUtils.setViewVisible(titleView);
            titleView.setText(title);
        } else {
            IdeaViewUtils.setViewGone(titleView);
            titleView.setText("");
        }
        // The description follows the same rule: gone and cleared when empty.
        if (!TextUtils.isEmpty(des)) {
            IdeaViewUtils.setViewVisible(desView);
            desView.setText(des);
        } else {
            IdeaViewUtils.setViewGone(desView);
            desView.setText("");
        }
        loadCover(coverUrl);
    }

    private void loadCover(String coverUrl) {
        if (!TextUtils.isEmpty(coverUrl)) {
            // A fresh nanoTime-based path id keeps each load separate from earlier ones.
            String pathId = String.valueOf(System.nanoTime());
            FileItem fileItem = new FileItem(0,0,pathId);
            fileItem.isSquare = true;
            fileItem.setData(coverUrl);
            fileItem.displayWidth = (int) width;
            fileItem.displayHeight = (int) coverHeight;
            ImageLoaderUtil.loadImage(headCoverView, fileItem, loader);
        } else {
            // With no URL the cover is hidden at once and no load is started.
            showCover(null);
        }
    }

    /**
     * The cover stays visible only when a real drawable arrives; null makes the view gone.
     */
    private void showCover(Drawable drawable) {
        if (drawable == null) {
            IdeaViewUtils.setViewGone(headCoverView);
            return;
        }
        IdeaViewUtils.setViewVisible(headCoverView);
        headCoverView.setImageDrawable(drawable);
    }

    /**
     * Placeholder and error callbacks both hide the cover, so only a finished image is ever
     * displayed.
     */
    private ITarget<Drawable> loader = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable target, int source) {
            showResult(target, source);
        }

        @Override
        public void loadPlaceholder(Drawable errorDrawable, int source) {
            showCover(null);
        }

        @Override
        public void loadError(Drawable errorDrawable, int source) {
            showCover(null);
        }

        public void showResult(Drawable target, int source) {
            showCover(target);
        }
    };

    @Override
    public void onClick(View v) {
        // Close also calls the listener, through onHide, unlike a plain dismiss.
        if (this.closeButton == v) {
            hide();
            if (unlockListener != null) {
                this.unlockListener.onHide(this.courseId);
            }
        } else if (this.unlockButton == v) {
            // The dialog is hidden first, so onUnlock can open other screens without this dialog
            // still showing.
            hide();
            if (unlockListener != null) {
                this.unlockListener.onUnlock(this.courseId);
            }
        }
    }

    public void show() {
        if (this.dialog == null) {
            return;
        }
        this.dialog.show();
    }

    public void hide() {
        if (this.dialog == null) {
            return;
        }
        this.dialog.dismiss();
    }

    public boolean isShow() {
        return this.dialog != null && this.dialog.isShowing();
    }

    public void destroy() {
        hide();
        this.unlockListener = null;
    }

    public interface OnUnLockListener {
        void onUnlock(long courseId);

        void onHide(long courseId);
    }
}
