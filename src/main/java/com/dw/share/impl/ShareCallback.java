/*
 * Pairs a platform code with a weakly held result listener, so a pending share does not keep the
 * listener reachable.
 */
package com.dw.share.impl;

import java.lang.ref.WeakReference;

/**
 * 分享结果预留
 */
public class ShareCallback {

    private WeakReference<OnShareResultCallback> onShareResultCallback;
    private int sharePlatform;

    public ShareCallback(int sharePlatform, OnShareResultCallback onShareResultCallback) {
        this.onShareResultCallback = new WeakReference<OnShareResultCallback>(onShareResultCallback);
        this.sharePlatform = sharePlatform;
    }

    public OnShareResultCallback getOnShareResultCallback() {
        // Returns null once the listener has been garbage collected, so callers must check before
        // calling it.
        return onShareResultCallback == null ? null : onShareResultCallback.get();
    }

    public int getSharePlatform() {
        return sharePlatform;
    }
}
