/*
 * Holds a single string, qrCodeImg, for share details, which stays null until it is set.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.base.BaseObject;

public class ShareDetailData extends BaseObject {
    private String qrCodeImg;

    public String getQrCodeImg() {
        return qrCodeImg;
    }

    public void setQrCodeImg(String qrCodeImg) {
        this.qrCodeImg = qrCodeImg;
    }
}
