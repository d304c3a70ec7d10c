package com.dw.btime.engine;

/**
 * Reports upload progress.
 */
public interface OnFileUploadProgressListener {
    /**
     * Transferred the given number of bytes.
     */
    void onFileUploadProgress(long transferred, long total);
}
