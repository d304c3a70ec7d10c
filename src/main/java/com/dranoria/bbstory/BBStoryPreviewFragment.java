/*
 * Shows either the rendered story video on a TextureView or a zoomable still image for adjusting
 * one photo's crop, and switches between the two modes. Surface callbacks hand the TextureView's
 * SurfaceTexture to BTVideoEngine's display context. Play and resume only reach the engine while a
 * surface is held; otherwise playOnceAvailable defers a full play until the surface arrives. Drags
 * on the still image write the zoomed rectangle into the current TPhotoInfo.startRect, set
 * hasChanged, and cache zoom and scroll per image path so setCurTPhotoInfo can restore them later.
 * hasChanged and playOnceAvailable are static, so every instance shares them.
 */
package com.dranoria.bbstory;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import com.dw.babystory.TPhotoInfo;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btve.common.TRectF;
import com.dranoria.bbstory.manager.AudioFocusManager;
import com.dranoria.bbstory.manager.BBStoryModule;
import com.dranoria.bbstory.manager.BTVideoEngine;
import com.dranoria.bbstory.manager.LogEventManager;
import com.dranoria.bbstory.utils.Utils;
import com.dranoria.bbstory.weiget.ZoomImageView;

import java.util.HashMap;

public class BBStoryPreviewFragment extends BaseFragment implements TextureView.SurfaceTextureListener{
    private ZoomImageView editImageView;
    private TextureView textureView;
    private View playButtonLayout;
    private ImageView firstFrameView;
    private TextView changeImageText;
    private ImageView changeImageView;

    private ProgressBar progressBar;

    /**
     * Null means no surface is held, and play requests are deferred instead of sent to the engine;
     * it is set by the availability and size callbacks and cleared when the surface is destroyed.
     */
    public SurfaceTexture mSurfaceTexture = null;

    private TPhotoInfo currentPhoto;
    /**
     * Set by any drag on the edit image and cleared when the play button restarts playback; while
     * set, taps on the video stop playback instead of pausing it.
     */
    public static boolean hasChanged;
    /**
     * Image paths the user has dragged; duplicates collapse, so getEditFileNum counts distinct
     * images, and it stays null until onActivityCreated.
     */
    private ArraySet<String> editedFiles;

    /**
     * Set when a play is requested with no surface; onSurfaceTextureAvailable consumes it and
     * starts a full play.
     */
    public static boolean playOnceAvailable = false;

    /**
     * Last size reported by the surface callbacks, zero before the first one; setCurTPhotoInfo
     * uses it as the target size when deriving zoom.
     */
    private int surfaceWidth;
    private int surfaceHeight = 0;

    /**
     * Zoom and scroll per image path, so returning to a photo restores its exact view instead of
     * recomputing it from startRect.
     */
    private ArrayMap<String, ZoomState> zoomStates = new ArrayMap<>();

    /**
     * 1 while the theme tab is active with touch disabled, 2 while the adjust tab is active with
     * touch enabled.
     */
    private int tabMode;

    /**
     * True when preview mode was entered without hiding the edit image.
     */
    public boolean hideImgWhilePlay = false;

    public static BBStoryPreviewFragment newInstance() {
        Bundle args = new Bundle();
        BBStoryPreviewFragment fragment = new BBStoryPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bbstory_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editImageView = (ZoomImageView) findViewById(R.id.img_bbstory_edit);
        textureView = (TextureView) findViewById(R.id.videoview_bbstory_preview);
        // May still be null if the texture is not ready yet; onSurfaceTextureAvailable replaces it
        // once it is.
        mSurfaceTexture = textureView.getSurfaceTexture();
        playButtonLayout = findViewById(R.id.layout_bbstory_preview_play);
        firstFrameView = (ImageView) findViewById(R.id.iv_first_frame);
        changeImageText = (TextView) findViewById(R.id.tv_change_image);
        changeImageView = (ImageView) findViewById(R.id.iv_change_image);
        progressBar = (ProgressBar) findViewById(R.id.progress_bbstory_preview);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        editedFiles = new ArraySet<>();
        textureView.setSurfaceTextureListener(this);
        // Tapping the video or the first-frame image goes through togglePlayback; both listeners
        // are built by DWViewUtils with the same 1000 ms argument as the play button.
        textureView.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        }, 1000L));
        firstFrameView.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        }, 1000L));
        setPlayLayoutFullScreen(false);
        // After edits, the activity resets its play parameters and playback restarts from scratch;
        // hasChanged is cleared even when no BBStoryMainActivity hosts the fragment. Without a
        // surface the flag set below makes onSurfaceTextureAvailable run a full play, even when
        // this tap was a resume.
        playButtonLayout.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasChanged) {
                    //如果有修改过编辑图片，需要重置绘制数据
                    BBStoryMainActivity activity = getMainActivity();
                    if (activity != null) {
                        activity.resetPlayParam();
                        playVideo(true);
                    }
                    hasChanged = false;
                } else {
                    resumeVideo();
                }
                //当前没有视频帧强制播放
                playOnceAvailable = mSurfaceTexture == null;
            }
        }, 1000L));
        editImageView.setOnTouchImageViewListener(new ZoomImageView.OnTouchImageViewListener() {
            // Reused field, but it is looked up again on every move, so it always holds the state
            // of the current path.
            ZoomState zoomState;
            @Override
            public void onMove() {
                try {
                    // currentPhoto must already be set; any exception in this block is printed and
                    // ignored, so a failed move leaves the earlier rect and zoom in place.
                    if (editedFiles != null && currentPhoto.imgPath != null) {
                        editedFiles.add(currentPhoto.imgPath);
                    }
                    // Set before the rect check, so a move with no zoomed rect still forces a
                    // restart on the next play.
                    hasChanged = true;
                    RectF rectF = editImageView.getZoomedRect();
                    if (rectF == null) return;
                    if (currentPhoto.startRect == null) {
                        currentPhoto.startRect = new TRectF();
                    }
                    zoomState = zoomStates.get(currentPhoto.imgPath);
                    if (zoomState == null) {
                        zoomState = new ZoomState();
                    }
                    // The zoomed rect is copied as getZoomedRect reports it; setCurTPhotoInfo
                    // reads these same four values back when no cached zoom exists.
                    currentPhoto.startRect.setLeft(rectF.left);
                    currentPhoto.startRect.setTop(rectF.top);
                    currentPhoto.startRect.setRight(rectF.right);
                    currentPhoto.startRect.setBottom(rectF.bottom);
                    zoomState.zoom = editImageView.getCurrentZoom();
                    zoomState.scrollPosition = editImageView.getScrollPosition();
                    zoomStates.put(currentPhoto.imgPath, zoomState);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // The text and the icon do the same thing: open the cloud album picker and log the same
        // click event.
        changeImageText.setOnClickListener(v -> onChangeTextClick(v));
        changeImageView.setOnClickListener(v -> onChangeImageClick(v));
    }

    /**
     * Does nothing when the fragment is not hosted by BBStoryMainActivity.
     */
    private void onChangeTextClick(View v) {
        BBStoryMainActivity activity = getMainActivity();
        if (activity != null) {
            activity.selectPhotosFromCloudAlbum(true);
            HashMap<String, String> ext = new HashMap<>();
            ext.put("Type1", "Change_Photo_New");
            LogEventManager.logBbstoryV3(getPageNameWithId(), "Click",
                    activity.getLogTrackInfo(), ext);
        }
    }

    private void onChangeImageClick(View v) {
        BBStoryMainActivity activity = getMainActivity();
        if (activity != null) {
            activity.selectPhotosFromCloudAlbum(true);
            HashMap<String, String> ext = new HashMap<>();
            ext.put("Type1", "Change_Photo_New");
            LogEventManager.logBbstoryV3(getPageNameWithId(), "Click",
                    activity.getLogTrackInfo(), ext);
        }
    }

    /**
     * Listeners are detached so engine and texture callbacks stop reaching views that are gone.
     * The zoom cache is cleared, but the static flags keep their values for the next view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.setOnFrameAvailableListener(null);
        }
        if (zoomStates != null) {
            zoomStates.clear();
        }
    }

    /**
     * Copies the current video frame from the TextureView; returns null before the view exists.
     */
    public Bitmap getBitmap() {
        if (textureView != null) {
            return textureView.getBitmap();
        }
        return null;
    }

    public void setFirstFrameVisible(boolean visible) {
        if (visible) {
            DWViewUtils.setViewVisible(firstFrameView);
        } else {
            DWViewUtils.setViewGone(firstFrameView);
        }
    }

    public void setFirstFrame(Bitmap bitmap) {
        if (firstFrameView != null) {
            firstFrameView.setImageBitmap(bitmap);
        }
    }

    /**
     * Rebuilds the engine's display context on the new texture in this order: tear down the old
     * one, give the size, init on the texture, then resume the context suspended in
     * onSurfaceTextureDestroyed.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (Utils.DEBUG) {
            BTLog.i("BBStoryPreview", "surface available");
        }
        surfaceWidth = width;
        surfaceHeight = height;
        //surface可用时重新初始化DisplayContext
        BTVideoEngine.getInstance().unInitDisplayContext(true);
        BTVideoEngine.getInstance().setDisplaySize(surfaceWidth, surfaceHeight);
        BTVideoEngine.getInstance().initDisplayContext(surfaceTexture);
        BTVideoEngine.getInstance().resumeContext();
        mSurfaceTexture = surfaceTexture;
        BBStoryMainActivity activity = getMainActivity();
        // While the activity is saving, the flag stays set, so the deferred play happens on a
        // later availability instead.
        if (playOnceAvailable && activity != null && !activity.mSavingBBStory) {
            playOnceAvailable = false;
            playVideo(true);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        if (Utils.DEBUG) {
            BTLog.i("BBStoryPreview", "surface size changed");
        }
        // Only records the texture and size; later zoom calculations in setCurTPhotoInfo read the
        // new values.
        mSurfaceTexture =  surfaceTexture;
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (Utils.DEBUG) {
            BTLog.i("BBStoryPreview", "surface destroyed");
        }
        // Returning true lets TextureView release the texture itself; the engine is suspended so
        // it stops drawing, and clearing the field makes later play requests defer.
        mSurfaceTexture = null;
        BTVideoEngine.getInstance().suspendContext();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Theme tab: the edit image no longer reacts to touch, so no crop can change.
     */
    public void setTabTheme() {
        tabMode = 1;

        if (editImageView != null) {
            editImageView.setEnableTouch(false);
        }
    }

    public void setTabAdjust() {
        tabMode = 2;

        if (editImageView != null) {
            editImageView.setEnableTouch(true);
        }
    }

    public void setPlayButtonVisible(boolean visible) {
        if (visible) {
            DWViewUtils.setViewVisible(playButtonLayout);
        } else {
            DWViewUtils.setViewGone(playButtonLayout);
        }
    }

    public boolean isPlayButtonVisible() {
        return playButtonLayout != null && playButtonLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isFirstFrameVisible() {
        return firstFrameView != null && firstFrameView.getVisibility() == View.VISIBLE;
    }

    public TPhotoInfo getCurrentPhoto() {
        return currentPhoto;
    }

    /**
     * A null photo is ignored and the previous photo stays current. There are three paths: restore
     * a cached zoom, derive zoom from startRect when nothing is cached, or reset the view when the
     * photo has no rect yet.
     */
    public void setCurTPhotoInfo(TPhotoInfo photoInfo) {
        if (photoInfo == null) return;
        currentPhoto = photoInfo;
        if (currentPhoto != null && editImageView != null) {
            if (getContext() != null) {
                // Loading the image needs a context, so a detached fragment skips it but still
                // applies rotation and zoom.
                BBStoryModule.getInstance().preLoad(getContext(), currentPhoto.imgPath, editImageView);
            }
            editImageView.setRotation(currentPhoto.rotation);
            if (currentPhoto.startRect != null) {
                ZoomState zoomState = zoomStates.get(currentPhoto.imgPath);
                if (zoomState != null) {
                    editImageView.resetZoom();
                    editImageView.setZoom(zoomState.zoom, zoomState.scrollPosition.x, zoomState.scrollPosition.y);
                    editImageView.savePreviousImageValues();
                } else {

                    ZoomState curZoomState = new ZoomState();
                    // Defaults of 1 keep the divisions below finite when the drawable is missing;
                    // a null drawable throws inside the try and leaves sizeKnown false.
                    int width = 1;
                    int height = 1;
                    boolean sizeKnown = false;
                    try {
                        // Intrinsic size is multiplied by screen density before it is compared
                        // with the surface size.
                        width = (int) (editImageView.getDrawable().getIntrinsicWidth() * BTScreenUtils.getScreenDensity(getContext()));
                        height = (int) (editImageView.getDrawable().getIntrinsicHeight() * BTScreenUtils.getScreenDensity(getContext()));
                        sizeKnown = width > 0 && height > 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //计算图片充满控件需要的缩放比
                    float baseScale = Math.max((float) surfaceWidth / ((float) width * 1.0f),
                            (float) surfaceHeight / ((float) height * 1.0f));
                    // baseScale is the larger surface-to-image ratio, the scale at which the image
                    // covers the surface. The longer image side picks the axis, and a square image
                    // uses height. For example, with a 1080x1920 surface and a 1000x2000 image,
                    // baseScale = max(1.08, 0.96) = 1.08; the image is portrait, so a rect height
                    // of 0.5 gives zoom = 1920 / 0.5 / 2000 / 1.08 ≈ 1.78.
                    if (width > height) {
                        curZoomState.zoom = (float) surfaceWidth /
                                (currentPhoto.startRect.getRight() - currentPhoto.startRect.getLeft()) / (float) width / baseScale;
                    } else {
                        curZoomState.zoom = (float) surfaceHeight /
                                (currentPhoto.startRect.getBottom() - currentPhoto.startRect.getTop()) / (float) height / baseScale;
                    }

                    // The scroll target is the centre of the saved rect.
                    curZoomState.scrollPosition = new PointF((currentPhoto.startRect.getLeft() + currentPhoto.startRect.getRight()) / 2,
                            (currentPhoto.startRect.getTop() + currentPhoto.startRect.getBottom()) / 2);
                    editImageView.resetZoom();
                    if (!sizeKnown || surfaceWidth <= 0 || surfaceHeight <= 0) {
                        // Sizes are not known yet: show unzoomed and compute again on the next visit.
                        return;
                    }
                    editImageView.setZoom(curZoomState.zoom, curZoomState.scrollPosition.x, curZoomState.scrollPosition.y);
                    editImageView.savePreviousImageValues();
                    // Cached only after a successful computation, so later visits restore this
                    // value directly.
                    zoomStates.put(currentPhoto.imgPath, curZoomState);
                }
            } else {
                editImageView.imageRenderedAtLeastOnce = false;
                editImageView.resetZoom();
            }
        }
    }

    /**
     * The change-photo controls are only shown here, never hidden, so with showRight false they
     * keep their earlier visibility.
     */
    public void setEditMode(TPhotoInfo photoInfo, boolean showRight) {
        DWViewUtils.setViewGone(textureView);
        DWViewUtils.setViewVisible(editImageView);
        if (showRight) {
            DWViewUtils.setViewVisible(changeImageText);
            DWViewUtils.setViewVisible(changeImageView);
        }
        DWViewUtils.setViewGone(progressBar);
        DWViewUtils.setViewGone(firstFrameView);
        setCurTPhotoInfo(photoInfo);
    }

    /**
     * The hideImage argument works in reverse: with true, the edit image and change controls keep
     * their current visibility; only false hides them. Both play paths pass true.
     */
    public void setPreviewMode(boolean hideImage) {
        setHideImgWhilePlay(hideImage);
        DWViewUtils.setViewVisible(textureView);
        if (!hideImage) {
            DWViewUtils.setViewGone(editImageView);
            DWViewUtils.setViewGone(changeImageText);
            DWViewUtils.setViewGone(changeImageView);
        }
        DWViewUtils.setViewVisible(progressBar);
    }

    /**
     * Clears hideImgWhilePlay in both branches.
     */
    public void setEditImageVisible(boolean show) {
        if (show) {
            DWViewUtils.setViewVisible(editImageView);
            DWViewUtils.setViewVisible(changeImageText);
            DWViewUtils.setViewVisible(changeImageView);
        } else {
            DWViewUtils.setViewGone(editImageView);
            DWViewUtils.setViewGone(changeImageText);
            DWViewUtils.setViewGone(changeImageView);
        }
        setHideImgWhilePlay(false);
    }

    /**
     * A full play requests audio focus and a partial one gives it up. Without a surface only the
     * deferred flag is set, and the later deferred play always uses all = true whatever was passed
     * here.
     */
    public void playVideo(boolean all) {
        if (all) {
            AudioFocusManager.requestFocus(getActivity());
        } else {
            AudioFocusManager.abandonFocus(getActivity());
        }
        setPreviewMode(true);
        if (mSurfaceTexture != null) {
            BTVideoEngine.getInstance().playVideo(all);
        }else {
            playOnceAvailable = true;
        }
        BBStoryMainActivity activity = getMainActivity();
        if (activity != null) {
            activity.resetAdjustCurrentIndex();
        }
    }

    /**
     * Pausing and stopping both give up audio focus.
     */
    public void pauseVideo() {
        BTVideoEngine.getInstance().pauseVideo();
        AudioFocusManager.abandonFocus(getActivity());
    }

    public void stopVideo() {
        BTVideoEngine.getInstance().stopVideo();
        AudioFocusManager.abandonFocus(getActivity());
    }

    /**
     * Without a surface the engine is not resumed and focus is not requested; the play button
     * handler covers that case through playOnceAvailable.
     */
    public void resumeVideo() {
        setPreviewMode(true);
        if (mSurfaceTexture != null) {
            BTVideoEngine.getInstance().resumeVideo();
            AudioFocusManager.requestFocus(getActivity());
        }
        BBStoryMainActivity activity = getMainActivity();
        if (activity != null) {
            activity.resetAdjustCurrentIndex();
        }
    }

    /**
     * Max is set before progress because ProgressBar clamps progress to the current max.
     */
    public void setPlayProgress(int progress, int duration) {
        if (progressBar != null) {
            progressBar.setMax(duration);
            progressBar.setProgress(progress);
        }
    }

    public void setPlayProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * After edits, the old render is stopped instead of paused, so the next play restarts.
     */
    private void togglePlayback() {
        if (hasChanged) {
            stopVideo();
        } else {
            pauseVideo();
        }
    }

    /**
     * The play button's parent must be a RelativeLayout, or the cast fails.
     */
    private void setPlayLayoutFullScreen(boolean isFullScreen) {
        if (playButtonLayout != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    playButtonLayout.getLayoutParams();
            if (isFullScreen) {
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            } else {
                params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            }
            playButtonLayout.setLayoutParams(params);
        }
    }

    /**
     * Returns null when the fragment is detached or hosted by another activity; callers skip their
     * work in that case.
     */
    private BBStoryMainActivity getMainActivity() {
        if (getContext() != null && getContext() instanceof BBStoryMainActivity) {
            return (BBStoryMainActivity) getContext();
        }
        return null;
    }

    /**
     * Counts distinct image paths, and is 0 before onActivityCreated.
     */
    public int getEditFileNum() {
        return editedFiles == null ? 0 : editedFiles.size();
    }

    public boolean isHideImgWhilePlay() {
        return hideImgWhilePlay;
    }

    public void setHideImgWhilePlay(boolean hideImgWhilePlay) {
        this.hideImgWhilePlay = hideImgWhilePlay;
    }

    /**
     * Uses the host activity's page name when available, otherwise a fixed prefix plus mPageId.
     */
    @Override
    public String getPageNameWithId() {
        BBStoryMainActivity activity = getMainActivity();
        if (activity != null) {
            return activity.getPageNameWithId();
        }
        return "Bbstory_Main##" + mPageId;
    }

    /**
     * Zoom and scroll as read from ZoomImageView; the private constructor leaves creation to the
     * enclosing fragment.
     */
    static class ZoomState {
        float zoom;
        PointF scrollPosition;

        private ZoomState() {}
    }

    @Override
    public boolean needMonitorBack() {
        return false;
    }
}
