/*
 * Response that extends CommonRes with a single HDShareInfo, without the binding data that
 * HDBindInfoRes also carries.
 */
package com.dw.btime.dto.hardware.bind;

import com.dw.btime.dto.commons.CommonRes;

public class HDShareInfoRes extends CommonRes{
    private HDShareInfo shareInfo;

    public HDShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(HDShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }
}
