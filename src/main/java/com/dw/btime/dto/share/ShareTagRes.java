package com.dw.btime.dto.share;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response data of the ShareTag request.
 * Fields the server leaves out stay null.
 */
public class ShareTagRes extends CommonRes {
    private static final long serialVersionUID = 376154903590811563L;

    private ShareTag shareTag;

    public ShareTag getShareTag() {
        return shareTag;
    }

    public void setShareTag(ShareTag shareTag) {
        this.shareTag = shareTag;
    }
}
