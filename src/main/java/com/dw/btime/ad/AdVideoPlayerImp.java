/*
 * Contract for the active ad video view: player events forwarded by AdVideoBaseActivity, landing
 * data through setInfo, and the activity's resume and destroy.
 */
package com.dw.btime.ad;

import com.dw.btime.dto.AdOverlayNativeLandingPage;

public interface AdVideoPlayerImp {
    void onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio);
    void onFirstFrameRender();
    void onReady();
    void onError();
    void onPlay();
    void onLoading();
    void setInfo(AdOverlayNativeLandingPage info, AdVideoBaseActivity activity);
    void onActivityResume();
    void onActivityDestroy();
}
