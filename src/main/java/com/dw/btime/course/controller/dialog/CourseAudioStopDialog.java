/*
 * Builds a modal confirmation dialog with a cover image, a close icon and an OK button, sized to
 * the screen width minus a fixed margin on each side. The constructor inflates the layout and
 * sizes the window and the cover. setup then stores the course and audio ids and starts an image
 * load, whose callbacks either show the cover or hide its view. OK dismisses the dialog and hands
 * the stored ids to the listener from setOkListener, while close only dismisses. Call setup before
 * show so the ids and cover are current, and call destroy to dismiss the dialog and drop the
 * listener.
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

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.core.imageloader.request.target.ITarget;

public class CourseAudioStopDialog implements View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private ImageView headCoverView;
    private ImageView closeButton;
    /**
     * Gets the stored course and audio ids when OK is tapped; destroy clears it.
     */
    private OnOkListener listener;
    private View okButton;
    private float width;
    private float coverHeight;
    private long courseId;
    private long audioId;

    public CourseAudioStopDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.course_audio_stop_dialog, null);
        okButton = contentView.findViewById(R.id.ok_btn);
        closeButton = (ImageView) contentView.findViewById(R.id.close_iv);
        headCoverView = (ImageView) contentView.findViewById(R.id.head_cover_iv);
        closeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        dialog = new Dialog(context,R.style.bt_custom_dialog);
        this.context = context;
        Window window = dialog.getWindow();
        // Without a window the constructor stops here, leaving width and coverHeight at 0 and the
        // cover unsized, although show can still display the dialog.
        if (window == null) {
            if (DWUtils.DEBUG) {
                BTLog.w("CoursePayAlertDialog", "dialog window is null");
            }
            return;
        }

        // The dialog is the screen width minus 43dp on each side; a 1080px screen at density 3
        // gives 1080 - 2 * 129 = 822px.
        int offset = BTScreenUtils.dp2px(context, 43.0f);
        int screenWidth = BTScreenUtils.getScreenWidth(context);
        int width = screenWidth - offset * 2;
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Title suppression has to be requested before setContentView, or the framework throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // This int has a zero alpha byte, so the window background is fully transparent and only
        // the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(0xffffff));
        window.setContentView(contentView, lp);
        this.width = width;
        // The cover keeps a fixed width-to-height ratio: the 822px width above gives a height of
        // about 390px.
        this.coverHeight = width / 2.1076922f;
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


    public void setOkListener(OnOkListener listener) {
        this.listener = listener;
    }

    public void setup(long courseId, String coverUrl, long audioId) {
        this.courseId = courseId;
        this.audioId = audioId;
        loadCover(coverUrl);
    }

    private void loadCover(String coverUrl) {
        if (!TextUtils.isEmpty(coverUrl)) {
            // nanoTime gives every load its own path id instead of reusing one.
            String pathId = String.valueOf(System.nanoTime());
            FileItem fileItem = new FileItem(0,0,pathId);
            fileItem.isSquare = true;
            fileItem.setData(coverUrl);
            fileItem.displayWidth = (int) width;
            fileItem.displayHeight = (int) coverHeight;
            // The result arrives later through loader, which decides whether the cover is visible.
            ImageLoaderUtil.loadImage(headCoverView, fileItem, loader);
        } else {
            showCover(null);
        }
    }

    /**
     * A null drawable sets the cover view to gone, so no empty image area remains.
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
     * Only a successful result shows the cover; the placeholder and error callbacks both hide it.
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
        if (this.closeButton == v) {
            hide();
        } else if (this.okButton == v) {
            // The dialog is dismissed before the callback, so the listener runs with it already
            // closed.
            hide();
            if (this.listener != null) {
                this.listener.onCourseOkClick(this.courseId,this.audioId);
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
        this.listener = null;
    }

    public interface OnOkListener {
        void onCourseOkClick(long courseId,long audioId);
    }
}
