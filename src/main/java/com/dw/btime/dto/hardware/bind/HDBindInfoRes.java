/*
 * Response that extends CommonRes with one HDBindInfo and one HDShareInfo, so a single reply can
 * carry a binding together with its share data; either field may be null.
 */
package com.dw.btime.dto.hardware.bind;

import com.dw.btime.dto.commons.CommonRes;

public class HDBindInfoRes extends CommonRes{
    private HDBindInfo hdBindInfo;
    private HDShareInfo shareInfo;

    public HDBindInfo getHdBindInfo() {
        return hdBindInfo;
    }

    public void setHdBindInfo(HDBindInfo hdBindInfo) {
        this.hdBindInfo = hdBindInfo;
    }

    public HDShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(HDShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }
}
