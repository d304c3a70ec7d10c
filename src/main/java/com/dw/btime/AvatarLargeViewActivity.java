/*
 * Shows one image full screen in a zoomable view. It opens with a 200 ms scale-and-fade animation
 * and closes with the reverse animation before the activity finishes. start captures an anchor
 * view's screen bounds into intent extras, and onCreate reads them back into the start fields that
 * set the enter pivot. loadImage passes a FileItem to BTImageLoader, whose result reaches the
 * ZoomImageView through imageTarget. A tap or Back runs exitWithAnim, which the exiting flag
 * guards. A long press opens a list dialog whose save entry writes the FileItem's cachedFile
 * through MediaSaveHelper.
 */
package com.dw.btime;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.permission.PermissionHelper;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.view.ZoomImageView;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.List;

public class AvatarLargeViewActivity extends BaseActivity {
    private ZoomImageView zoomImage;
    private View bgView;
    private String imagePath;
    /**
     * Anchor bounds in screen pixels, read from the "bundle" extra; all four stay 0 when no anchor
     * was passed, which puts the enter pivot at the view's origin.
     */
    private int startLeft;
    private int startTop;
    private int startWidth;
    private int startHeight;
    private MediaSaveHelper mediaSaveHelper;
    private FileItem fileItem;
    /**
     * Set once the exit animation starts, so repeated taps or Back presses neither stack another
     * animation nor call finish again.
     */
    private boolean exiting = false;
    /**
     * Receives the image loader's callbacks; only a successful load changes the view, while the
     * placeholder and error callbacks are ignored and leave the current content in place.
     */
    private ITarget<Drawable> imageTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable resource, int loadType) {
            showDrawable(resource, loadType);
        }

        @Override
        public void loadPlaceholder(Drawable errorDrawable, int loadType) {
        }

        @Override
        public void loadError(Drawable errorDrawable, int loadType) {
        }

        public void showDrawable(Drawable resource, int loadType) {
            // A null view or a null drawable leaves whatever the view already shows.
            if (zoomImage == null || resource == null) return;
            zoomImage.setImageDrawable(resource);
        }
    };

    /**
     * Launches the viewer after a 200 ms delay on the application handler; the anchor's location
     * and size are read inside the runnable, so they reflect the layout when it runs, not at the
     * call. A null anchor means no "bundle" extra is added.
     */
    public static void start(final Activity activity, final String imagePath, final View anchor) {
        MyApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, AvatarLargeViewActivity.class);
                intent.putExtra("image", imagePath);
                if (anchor != null) {
                    int[] original = new int[2];
                    // getLocationOnScreen fills [x, y] with the anchor's top-left corner in screen
                    // pixels, e.g. {40, 300} for an avatar 40 px from the left edge and 300 px
                    // from the top.
                    anchor.getLocationOnScreen(original);
                    int left = original[0];
                    int top = original[1];
                    int width = anchor.getWidth();
                    int height = anchor.getHeight();

                    Bundle bundle = new Bundle();
                    bundle.putInt("left", left);
                    bundle.putInt("top", top);
                    bundle.putInt("width", width);
                    bundle.putInt("height", height);
                    intent.putExtra("bundle", bundle);
                }

                activity.startActivity(intent);
                // Fades the viewer in; the 0 leaves the calling activity without an exit
                // animation.
                activity.overridePendingTransition(R.anim.parent_assist_evaluation_fadein, 0);
            }
        }, 200);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0xff000000 is opaque black in ARGB.
        setStatusBarFlag(0xff000000);
        setContentView(R.layout.activity_avatar_large_view);

        if (mediaSaveHelper == null) {
            mediaSaveHelper = new MediaSaveHelper();
        }
        // Missing extras leave imagePath null, which loadImage ignores, and leave the start bounds
        // at 0.
        if (getIntent() != null) {
            imagePath = getIntent().getStringExtra("image");
            Bundle bundle = getIntent().getBundleExtra("bundle");
            if (bundle != null) {
                startLeft = bundle.getInt("left");
                startTop = bundle.getInt("top");
                startWidth = bundle.getInt("width");
                startHeight = bundle.getInt("height");
            }
        }

        bgView = findViewById(R.id.view_bg);
        zoomImage = findViewById(R.id.zoom_img);
        zoomImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitWithAnim();
            }
        });
        zoomImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveDialog();
                return true;
            }
        });
        // The enter animation runs whether or not the image has arrived yet.
        loadImage(imagePath);
        startEnterAnim();
    }

    @Override
    public void initWindow() {

    }

    private void startEnterAnim() {
        // grow out of the anchor view's position on screen
        zoomImage.setPivotX(startLeft + startWidth / 2f);
        zoomImage.setPivotY(startTop + startHeight / 2f);
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(zoomImage, View.SCALE_X, 0, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(zoomImage, View.SCALE_Y, 0, 1);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(zoomImage, View.ALPHA, 0, 1);
        ObjectAnimator bgAlpha = ObjectAnimator.ofFloat(bgView, View.ALPHA, 0, 1);
        // Image scale, image alpha and background alpha all run together from 0 to 1 over 200 ms,
        // decelerating.
        set.play(scaleX).with(scaleY).with(alpha).with(bgAlpha);
        set.setDuration(200);
        set.setInterpolator(new DecelerateInterpolator());
        set.start();
    }

    @Override
    public void onBackPressed() {
        exitWithAnim();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        BTStatusBarUtil.fitNotchScreen(this, true);
    }

    private void exitWithAnim() {
        if (exiting) return;
        if (zoomImage != null) {
            // Mirror of the enter animation from 1 to 0; the activity finishes only in
            // onAnimationEnd, followed by the fade-out transition.
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(zoomImage, View.SCALE_X, 1, 0);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(zoomImage, View.SCALE_Y, 1, 0);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(zoomImage, View.ALPHA, 1, 0);
            ObjectAnimator bgAlpha = ObjectAnimator.ofFloat(bgView, View.ALPHA, 1, 0);
            set.play(scaleX).with(scaleY).with(alpha).with(bgAlpha);
            set.setDuration(200);
            set.setInterpolator(new DecelerateInterpolator());
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    finish();
                    overridePendingTransition(0, R.anim.parent_assist_evaluation_fadeout);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                }
            });
            set.start();
            exiting = true;
        } else {
            finish();
            overridePendingTransition(0, R.anim.parent_assist_evaluation_fadeout);
        }
    }

    private void showSaveDialog() {
        String[] data = new String[2];
        String save = getResources().getString(R.string.str_save_to_phone);
        String cancel = getResources().getString(R.string.str_cancel);
        data[0] = save;
        data[1] = cancel;
        DWDialog.OnDlgListItemClickListenerV2 mOnDlgListItemClickListener = new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int position) {
                switch (position) {
                    case 6:
                        // The save runs here only when checkStoragePermission returns false;
                        // onPermissionsAllGranted runs the same save for request code 8000.
                        if (!PermissionHelper.checkStoragePermission(AvatarLargeViewActivity.this)) {
                            if (fileItem != null && mediaSaveHelper != null) {
                                mediaSaveHelper.savePhoto(AvatarLargeViewActivity.this, fileItem.cachedFile);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Type codes in the same order as data: 6 goes with the save label and 1 with the cancel
        // label.
        int[] types = new int[]{6, 1};
        ListDialogConfig cfg = new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(getString(R.string.str_operation))
                .withTypes(types)
                .withValues(data).build();
        DWDialog.showListDialogV2(this, cfg, mOnDlgListItemClickListener);
    }

    private void loadImage(String image) {
        // A null or empty path leaves the view blank and fileItem null, so the dialog's save entry
        // then does nothing.
        if (TextUtils.isEmpty(image)) return;
        if (fileItem == null) {
            // Created once and reused; the last constructor argument is the current time in
            // milliseconds as text.
            fileItem = new FileItem(0, 0, 0, String.valueOf(System.currentTimeMillis()));
        }
        fileItem.setData(image);
        // A display size of zero and isSquare true are the display settings handed to the loader
        // with the item.
        fileItem.displayHeight = 0;
        fileItem.displayWidth = 0;
        fileItem.isSquare = true;
        BTImageLoader.loadImage(AvatarLargeViewActivity.this, fileItem, imageTarget);
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        // 8000 is the request code handled here; it repeats the save the dialog would have done.
        if (requestCode == 8000) {
            if (fileItem != null && mediaSaveHelper != null) {
                mediaSaveHelper.savePhoto(AvatarLargeViewActivity.this, fileItem.cachedFile);
            }
        }
    }
}
