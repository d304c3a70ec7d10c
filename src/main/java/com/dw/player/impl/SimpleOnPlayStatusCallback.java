package com.dw.player.impl;

import com.dw.player.OnPlayStatusCallback;

/**
 * {@link OnPlayStatusCallback} with empty methods, so that a caller overrides only the ones it
 * needs. onVideoSizeChanged answers false (the caller has not adjusted its views).
 */
public abstract class SimpleOnPlayStatusCallback implements OnPlayStatusCallback {

    @Override
    public void onFirstFrameRender() {
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onPlay() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onComplete(boolean playrepeat) {
    }

    @Override
    public void onError(Exception e) {
    }

    @Override
    public void onProgress(long position, long duration) {
    }

    @Override
    public void onSeekDone() {
    }

    @Override
    public void onBufferProgress(long position, long duration, int percent) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public boolean onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
        return false;
    }
}
