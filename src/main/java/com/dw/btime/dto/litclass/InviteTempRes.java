/*
 * Adds two String fields, mmsLitClassContent and weixinLitClassContent, to CommonRes, each set and
 * read on its own with no formatting applied here.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

public class InviteTempRes extends CommonRes {
    /**
     * Nullable; callers that concatenate or display it must handle the unset case.
     */
    private String mmsLitClassContent;
    private String weixinLitClassContent;

    public String getMmsLitClassContent() {
        return mmsLitClassContent;
    }

    public void setMmsLitClassContent(String mmsLitClassContent) {
        this.mmsLitClassContent = mmsLitClassContent;
    }

    public String getWeixinLitClassContent() {
        return weixinLitClassContent;
    }

    public void setWeixinLitClassContent(String weixinLitClassContent) {
        this.weixinLitClassContent = weixinLitClassContent;
    }
}
