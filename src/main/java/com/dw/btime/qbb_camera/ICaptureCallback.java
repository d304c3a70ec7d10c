package com.dw.btime.qbb_camera;

public interface ICaptureCallback {
    /**
     * @param jpeg the still picture, JPEG encoded
     */
    void onCaptureCompleted(byte[] jpeg);

    void onCaptureFail(Throwable e);
}
