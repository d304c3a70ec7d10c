/*
 * Drives one page of a video player made of three parts: a texture view for frames, a control
 * overlay, and a detail view found inside that overlay. Most methods null-check, then forward to
 * the control or detail view. The one shared UI flag, infoVisible, is flipped by toggleInfoUI and
 * read by displayLoading and updatePlayStatus to decide which view shows loading and play state.
 * fitLiuHai stores notch data that setInfo reads for padding and texture sizing, so it must be
 * called before setInfo to take effect.
 */
package com.dw.btime.community.adapter.holder;

import android.view.View;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.AutoFixedTextureView;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.R;
import com.dw.btime.community.item.FeedsVideoItem;
import com.dw.btime.community.utils.FeedVideoAnimationHelp;
import com.dw.btime.community.view.FeedsVideoControlView;
import com.dw.btime.community.view.FeedsVideoDetailView;
import com.dw.btime.community.view.OnVideoUIChangedListener;
import com.dw.btime.community.view.onVideoDetailViewListener;
import com.dw.btime.dto.community.PictureInfo;

public class FeedsVideoHolder extends BaseRecyclerHolder {
    /**
     * Starts in the reset state, so a fresh holder shows zero progress and a visible detail view.
     */
    public FeedsVideoHolder(View v){
        super(v);
        videoContainer = v.findViewById(R.id.video_container);
        textureView = (AutoFixedTextureView) v.findViewById(R.id.texture_view);
        controlView = (FeedsVideoControlView) findViewById(R.id.video_control);
        detailView = (FeedsVideoDetailView) controlView.findViewById(R.id.video_detail_view);

        resetStatus();
    }

    private FeedsVideoControlView controlView;
    private FeedsVideoDetailView detailView;
    /**
     * False after construction and after each resetStatus; only toggleInfoUI flips it.
     */
    private boolean infoVisible = false;
    private View videoContainer;

    private boolean hasNotch;
    private int notchHeight;
    public AutoFixedTextureView textureView;


    /**
     * When infoVisible is true, the detail view animates in and toggleControl gets false.
     * Otherwise the detail view animates out and toggleControl gets true. Returns the new value of
     * infoVisible.
     */
    public boolean toggleInfoUI(boolean show){
        FeedVideoAnimationHelp animationHelp = new FeedVideoAnimationHelp(getContext());

        if (infoVisible) {
            if (controlView != null) {
                controlView.toggleControl(false, show);
            }
            animationHelp.startInAnimation(detailView);
        } else {
            if (controlView != null) {
                controlView.toggleControl(true, show);
            }
            animationHelp.startOutAnimation(detailView);
        }
        infoVisible = !infoVisible;
        return infoVisible;
    }

    public void resetStatus(){
        if (controlView != null) {
            controlView.resetStatus();
        }

        updateProgress(0, 0);

        DWViewUtils.setViewVisible(detailView);

        if (detailView != null){
            detailView.stopLoading();
        }

        infoVisible = false;
    }

    public void resetAdRoll() {
        if (detailView != null) {
            detailView.resetAdRoll();
        }
    }

    public void loadAdRoll() {
        if (detailView != null) {
            detailView.loadAdRoll();
        }
    }

    /**
     * The thumbnail is hidden once loading ends. The loading indicator is driven on the control
     * view while infoVisible is true and on the detail view otherwise.
     */
    public void displayLoading(boolean isLoading){
        if (controlView != null && !isLoading){
            controlView.hideThumb();
        }
        if (infoVisible){
            if (controlView != null){
                if (isLoading){
                    controlView.startLoading();
                } else {
                    controlView.stopLoading();
                }
            }
        } else {
            if (detailView != null){
                if (isLoading){
                    detailView.startLoading();
                } else {
                    detailView.stopLoading();
                }
            }
        }
    }

    public void showThumb(){
        if (controlView != null){
            controlView.showThumb();
        }
    }

    public void setFollow(){
        if (detailView != null){
            detailView.setFollow();
        }
    }

    public void updateBufferd(int percent) {
        if (controlView != null){
            controlView.updateBufferd(percent);
        }
    }

    /**
     * The control view turns position and duration into a progress value, which is mirrored to the
     * detail view. Without a control view the detail view gets 0.
     */
    public void updateProgress(long currentPosition, long duration) {
        int progress = 0;
        if (controlView != null){
            progress =  controlView.updateProgress(currentPosition, duration);
        }

        if (detailView != null){
            detailView.setProgress(progress);
        }
    }

    public void updateDetailProgress(int progress){
        if (detailView != null){
            detailView.setProgress(progress);
        }
    }

    public void updatePlayStatus(boolean isPlaying){
        if (controlView != null){
            controlView.updatePlayStatus(isPlaying, infoVisible);
        }
    }

    public void setListener(OnVideoUIChangedListener listener){
        if (controlView != null){
            controlView.setUiChangedListener(listener);
        }
    }

    public void setDetailListener(onVideoDetailViewListener listener){
        if (detailView != null){
            detailView.setVideoDetailViewListener(listener);
        }
    }

    /**
     * Set the post tag callback before this call, because the field's current value is passed on
     * here. The detail view allows interaction only when localState is 0.
     */
    public void setInfo(FeedsVideoItem item, String trackPage){
        if (detailView != null){
            detailView.setPostTagClickCallback(this.postTagCallback);
            detailView.setInfo(item, trackPage);
            detailView.setInteractiveAbleUI(item.localState == 0);
        }

        if (controlView != null){
            controlView.loadThumb(item.coverFileItem, item.cover);
        }
        // The cover's width/height ratio replaces widthHeightRatio when both sides are positive; a
        // 720x1280 cover gives 0.5625.
        float radio = item.widthHeightRatio;
        PictureInfo info = item.cover;
        if (info != null){
            int w = info.getWidth() == null ? 0 : info.getWidth();
            int h = info.getHeight() == null ? 0 : info.getHeight();
            if (h > 0 && w > 0){
                radio = w * 1.0f / h;
            }
        }
        if (videoContainer != null){

            // Below 0.75, the bottom padding is zero, or the bottom height dimen when a notch is
            // present. Wider videos get that dimen only for posts on notched screens, zero for
            // other posts, and the center bottom dimen for non-posts.
            if (radio < 0.75f){
                videoContainer.setPadding(0, 0, 0, 0);
                if (hasNotch && notchHeight > 0) {
                    videoContainer.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.feeds_video_bottom_height));
                }
            } else {
                if (item.isPost) {
                    if (hasNotch && notchHeight > 0){
                        videoContainer.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.feeds_video_bottom_height));
                    } else {
                        videoContainer.setPadding(0, 0, 0, 0);
                    }
                } else {
                    videoContainer.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.feeds_video_center_bottom));
                }
            }
        }


        textureView.setResizeMode(4, hasNotch, notchHeight);
        // Uses the same 0.75 value as the padding threshold above.
        textureView.setCustomVideoAspectRatio(0.75f);
        textureView.setAspectRatio(radio);
    }

    /**
     * Stores notch data and forwards it to the control view; container padding changes only on the
     * next setInfo.
     */
    public void fitLiuHai(int notchHeight, boolean hasNotch){
        this.hasNotch = hasNotch;
        this.notchHeight = notchHeight;
        if (controlView != null){
            controlView.fitLiuHai(notchHeight, hasNotch);
        }
    }

    public boolean isAdRollShown() {
        if (detailView != null) {
            return detailView.isAdRollShown();
        }
        return false;
    }

    /**
     * Null until setPostTagClickCallback is called; setInfo passes whatever value is stored when
     * it runs.
     */
    private FeedsVideoDetailView.PostTagClickCallback postTagCallback;
    public void setPostTagClickCallback(FeedsVideoDetailView.PostTagClickCallback callback){
        this.postTagCallback = callback;
    }

}
