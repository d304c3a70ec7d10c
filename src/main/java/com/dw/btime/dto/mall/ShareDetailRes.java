/*
 * A response that wraps one ShareDetailData object, stored by reference and null until setData is
 * called.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.commons.CommonRes;

public class ShareDetailRes extends CommonRes {
    private ShareDetailData data;

    public ShareDetailData getData() {
        return data;
    }

    public void setData(ShareDetailData data) {
        this.data = data;
    }
}
