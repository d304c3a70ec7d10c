/*
 * OnDownloadListener whose three callbacks are all empty, so a subclass overrides only the
 * callbacks it needs.
 */
package com.dw.btime.ppt;

import android.graphics.Bitmap;

import com.dw.core.utils.download.OnDownloadListener;

public class SimpleDownloadListener implements OnDownloadListener {
    @Override
    public void onProgress(String s, int i, int i1) {

    }

    @Override
    public void onError(String s, String s1) {

    }

    @Override
    public void onDownload(int i, boolean b, Bitmap bitmap, String s) {

    }
}
