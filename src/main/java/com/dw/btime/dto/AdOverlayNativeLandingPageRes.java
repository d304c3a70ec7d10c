/*
 * Response carrying one native landing page, the same type AdOverlay holds in nativeLandingPage,
 * on top of the common fields of CommonRes.
 */
package com.dw.btime.dto;

import com.dw.btime.dto.commons.CommonRes;

public class AdOverlayNativeLandingPageRes extends CommonRes{

    private AdOverlayNativeLandingPage nativeLandingPage;

    public AdOverlayNativeLandingPage getNativeLandingPage() {
        return nativeLandingPage;
    }

    public void setNativeLandingPage(AdOverlayNativeLandingPage nativeLandingPage) {
        this.nativeLandingPage = nativeLandingPage;
    }
}
