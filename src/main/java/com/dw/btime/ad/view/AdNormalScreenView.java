/*
 * Shows an ad landing page in normal, non-fullscreen mode: a video area with thumbnail, error and
 * progress overlays, a voice toggle, and a vertical list of images. It serves as the player
 * callback for an AdVideoBaseActivity. setInfo stores the activity, sizes the video area, hands
 * over the texture view, starts playback and fills the image list. The activity then drives the
 * overlays through onLoading, onPlay, onFirstFrameRender and onError. Voice state lives in the
 * activity, and this view only mirrors it in the button icon.
 */
package com.dw.btime.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.R;
import com.dw.btime.ad.AdVideoBaseActivity;
import com.dw.btime.ad.AdVideoPlayerImp;
import com.dw.btime.ad.adapter.AdImageAdapter;
import com.dw.btime.ad.item.AdImageItem;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.AutoFixedTextureView;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.dto.AdOverlayNativeLandingPage;
import com.dw.btime.dto.overlay.AdOverlayImg;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.ArrayList;
import java.util.List;

public class AdNormalScreenView extends LinearLayout implements AdVideoPlayerImp {
    private View progressView;
    private AutoFixedTextureView textureView;
    private ImageView thumbView;
    private ImageView errorView;
    private ImageView voiceButton;
    private RecyclerListView imageList;
    private AdImageAdapter imageAdapter;
    private AdVideoBaseActivity activity;

    public AdNormalScreenView(Context context) {
        super(context);
    }

    public AdNormalScreenView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdNormalScreenView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds every child view from the inflated layout, and the other methods use these fields
        // without null checks. onFinishInflate runs only when the view is inflated from XML, so
        // building it with the Context-only constructor leaves them unset.
        voiceButton  = findViewById(R.id.ad_detail_voice_normal);
        textureView = findViewById(R.id.ad_video_view_normal);
        textureView.setResizeMode(1,false, 0);
        progressView = findViewById(R.id.ad_detail_pro_view_normal);
        thumbView = findViewById(R.id.ad_video_thumb_normal);
        errorView = findViewById(R.id.ad_video_error_iv_normal);
        imageList = findViewById(R.id.ad_detail_img_list_normal);
        // With the item animator removed, adapter changes show at once with no change animations.
        imageList.setItemAnimator(null);
        imageList.setLayoutManager(new LinearLayoutManager(getContext()));
        voiceButton.setOnClickListener(view-> onVoiceClick(view));
    }

    private void onVoiceClick(View view) {
        toggleVoice();
    }

    @Override
    public void onReady() {

    }

    @Override
    public void setInfo(AdOverlayNativeLandingPage info, AdVideoBaseActivity act) {
        // The activity is stored before the info null check, so the voice toggle and
        // onActivityResume still reach it when info is null.
        activity = act;
        if (info == null) {
            return;
        }
        // This must come after the activity is assigned, because the icon is read from the
        // activity's voice state.
        updateVoiceIcon();
        updateVideoLayout(info);
        String pageName = "";
        if (activity != null) {
            // The activity gets this view's texture before it is asked to play.
            activity.setTextureView(textureView);
            activity.playVideo();
            // pageName stays empty when there is no activity, and the adapter receives it either
            // way.
            pageName = activity.getPageNameWithId();

        }
        ArrayList<BaseItem> items = new ArrayList<>();
        List<AdOverlayImg> imgs = info.getImgList();
        if (imgs != null && !imgs.isEmpty()){
            for (int i=0; i<imgs.size(); i++){
                AdOverlayImg img = imgs.get(i);
                // Null entries are skipped, so a list like [a, null, b] gives two items. A null or
                // empty image list gives an empty adapter rather than no adapter.
                if (img == null) {
                    continue;
                }
                AdImageItem imageItem = new AdImageItem(1, img);
                items.add(imageItem);
            }
        }
        // Each setInfo call builds a fresh adapter and replaces the one already on the list.
        imageAdapter = new AdImageAdapter(imageList, items, pageName);
        imageList.setAdapter(imageAdapter);
    }

    @Override
    public void onPlay() {
        // The thumbnail stays on screen here and is hidden only once the first frame renders, so
        // there is no blank frame between play and render.
        setProgressVisible(false);
        setErrorVisible(false);
    }

    @Override
    public void onFirstFrameRender() {
        DWViewUtils.setViewGone(thumbView);
    }

    @Override
    public void onLoading() {
        setProgressVisible(true);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
        // In the integer math the product comes first, then the division. A 1080-pixel screen and
        // a 1280x720 video give 1080 * 720 / 1280 = 607.
        if (textureView != null && height != 0) {
            int screenWidth = BTScreenUtils.getScreenWidth(getContext());
            int layoutHeight = screenWidth * height / width;
            // The layout params are reset only when the height actually changes, which avoids a
            // needless layout pass.
            if (layoutHeight != textureView.getHeight()) {
                ViewGroup.LayoutParams params = textureView.getLayoutParams();
                if (params != null) {
                    params.width = screenWidth;
                    params.height = layoutHeight;
                    textureView.setLayoutParams(params);
                }
            }
            // The pixel aspect ratio is folded in, so a 1280x720 video with ratio 1.0 gives 1280 /
            // 720 ≈ 1.78.
            textureView.setAspectRatio(width * pixelWidthHeightRatio / height);
        }
    }

    @Override
    public void onError() {
        setProgressVisible(false);
        setErrorVisible(true);
    }

    @Override
    public void onActivityResume() {
        // Playback restarts through the activity when the host resumes. The view itself keeps no
        // player state.
        if (activity != null) {
            activity.playVideo();
        }
    }

    @Override
    public void onActivityDestroy() {

    }

    /**
     * Picks the icon from the activity's current voice state. Without an activity the icon is left
     * as it is.
     */
    private void updateVoiceIcon() {
        if (activity == null) {
            return;
        }
        if (activity.isVoiceOpen()) {
            voiceButton.setImageDrawable(getResources().getDrawable(R.drawable.ad_voice_open));
        } else {
            voiceButton.setImageDrawable(getResources().getDrawable(R.drawable.ad_voice_close));
        }
    }

    /**
     * Flips the voice state kept in the activity and shows the icon for the new state. With no
     * activity a click does nothing.
     */
    private void toggleVoice() {
        if (activity == null) {
            return;
        }
        if (activity.isVoiceOpen()) {
            voiceButton.setImageDrawable(getResources().getDrawable(R.drawable.ad_voice_close));
            activity.setVoiceStatus(false);
        } else {
            voiceButton.setImageDrawable(getResources().getDrawable(R.drawable.ad_voice_open));
            activity.setVoiceStatus(true);
        }
    }

    /**
     * Gives the video, thumbnail and error views the same height, taken from the page's declared
     * video size at full screen width.
     */
    private void updateVideoLayout(AdOverlayNativeLandingPage info) {
        int screenWidth = BTScreenUtils.getScreenWidth(getContext());
        int videoWidth = 0;
        int videoHeight = 0;
        if (info != null) {
            Integer width = info.getVideoWidth();
            if (width != null && width > 0) {
                videoWidth = width;
            }
            Integer height = info.getVideoHeight();
            if (height != null && height > 0) {
                videoHeight = height;
            }
        }
        // A missing or non-positive width or height falls back to a square area: the height equals
        // the screen width and the aspect ratio is 1.
        int layoutHeight = screenWidth;
        if (videoWidth > 0 && videoHeight > 0) {
            // A portrait 720x1280 video on a 1080-pixel screen gives (int)(1080 * 1280 / 720) =
            // 1920.
            layoutHeight = (int) (1.0f * screenWidth * videoHeight / videoWidth);
            textureView.setAspectRatio(1.0f * videoWidth / videoHeight);
        } else {
            textureView.setAspectRatio(1);
        }
        ViewGroup.LayoutParams params = textureView.getLayoutParams();
        if (params != null) {
            params.height = layoutHeight;
            textureView.setLayoutParams(params);
        }
        params = thumbView.getLayoutParams();
        if (params != null) {
            params.height = layoutHeight;
            thumbView.setLayoutParams(params);
        }
        params = errorView.getLayoutParams();
        if (params != null) {
            params.height = layoutHeight;
            errorView.setLayoutParams(params);
        }
        // A bitmap already held by the activity is preferred. Only without one is the thumbnail
        // URL loaded through thumbTarget.
        Bitmap bitmap = null;
        if (activity != null) {
            bitmap = activity.getVideoThumb();
        }
        if (bitmap != null) {
            thumbView.setImageBitmap(bitmap);
            errorView.setImageBitmap(bitmap);
        } else {
            FileItem thumbItem = null;
            if (info != null) {
                String thumb = info.getVideoThumbnail();
                if (!TextUtils.isEmpty(thumb)) {
                    long t = System.currentTimeMillis();
                    thumbItem = new FileItem(0, 0, t+ "");
                    thumbItem.setData(thumb);
                    // The display size matches the video area computed above, screen width by
                    // layoutHeight.
                    thumbItem.displayWidth = screenWidth;
                    thumbItem.displayHeight = layoutHeight;
                }

            }
            ImageLoaderUtil.loadImage(getContext(), thumbItem, thumbTarget);
        }
    }

    /**
     * The thumbnail and error views always show the same image. A null drawable puts the
     * thumb_color resource on both.
     */
    private void setThumbDrawable(Drawable drawable) {
        if (thumbView != null) {
            if (drawable == null) {
                thumbView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
                errorView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            } else {
                thumbView.setImageDrawable(drawable);
                errorView.setImageDrawable(drawable);
            }
        }
    }


    /**
     * Routes image loader results to setThumbDrawable. Placeholder and error both give the flat
     * colour, and a successful load shows the drawable in both views.
     */
    private ITarget<Drawable> thumbTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable drawable, int loadFrom) {
            onDrawableLoaded(drawable, loadFrom);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolderDrawable, int loadFrom) {
            setThumbDrawable(null);
        }

        @Override
        public void loadError(Drawable errorDrawable, int loadFrom) {
            setThumbDrawable(null);
        }

        public void onDrawableLoaded(Drawable drawable, int loadFrom) {
            setThumbDrawable(drawable);
        }
    };

    /**
     * Hidden views use gone rather than invisible, so they take up no layout space.
     */
    private void setErrorVisible(boolean visible) {
        if (visible) {
            DWViewUtils.setViewVisible(errorView);
        } else {
            DWViewUtils.setViewGone(errorView);
        }
    }

    private void setProgressVisible(boolean visible) {
        if (visible) {
            DWViewUtils.setViewVisible(progressView);
        } else {
            DWViewUtils.setViewGone(progressView);
        }
    }
}
