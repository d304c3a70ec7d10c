/*
 * Extends OverlayBaseRectUrl with one nullable Boolean flag, showNativePage, held through a plain
 * getter and setter.
 */
package com.dw.btime.dto.overlay;

public class AdOverlayRectUrl extends OverlayBaseRectUrl {
    private Boolean showNativePage;

    public AdOverlayRectUrl() {
    }

    public Boolean getShowNativePage() {
        return showNativePage;
    }

    public void setShowNativePage(Boolean showNativePage) {
        this.showNativePage = showNativePage;
    }
}
