/*
 * Cover image for a video row that remembers its URL, its play button, and an original bitmap kept
 * apart from what it currently displays. Setting an image through setImageBitmap hides the play
 * button when VideoMonitor allows auto-play and has progress above 0 for this URL.
 * setOriginalBitmap calls the superclass directly, so it skips that check. MyPlayer's fade-out
 * reads the video-item flag to decide whether the cover ends hidden.
 */
package com.dw.videoauto;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class ThumbnailView extends AppCompatImageView {
    /**
     * Kept separately because setImageBitmap may later replace the shown image.
     */
    private Bitmap originalBitmap;
    private View playBtn;
    private String videoUrl;
    private boolean videoItem;

    public ThumbnailView(@NonNull Context context) {
        super(context);
    }

    public ThumbnailView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbnailView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // 已有播放进度时隐藏播放按钮
        if (VideoMonitor.getInstance().canAutoPlay() && VideoMonitor.getInstance().getLastVideoProgress(videoUrl) > 0) {
            Util.hideView(playBtn);
        }
    }

    public void setOriginalBitmap(Bitmap originalBitmap) {
        this.originalBitmap = originalBitmap;
        super.setImageBitmap(originalBitmap);
    }

    public void setPlayBtn(View pb) {
        this.playBtn = pb;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    public boolean isVideoItem() {
        return videoItem;
    }

    public void setVideoItem(boolean videoItem) {
        this.videoItem = videoItem;
    }
}
