/*
 * Adds a HomeWorkSubmitData and a HomeWorkRemarkData to CommonRes; the two are set independently,
 * so either may be null while the other is present.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

public class HomeWorkSubmitDataRes extends CommonRes {
    private HomeWorkSubmitData data;
    private HomeWorkRemarkData remarkData;

    public HomeWorkSubmitData getData() {
        return data;
    }

    public void setData(HomeWorkSubmitData data) {
        this.data = data;
    }

    public HomeWorkRemarkData getRemarkData() {
        return remarkData;
    }

    public void setRemarkData(HomeWorkRemarkData remarkData) {
        this.remarkData = remarkData;
    }
}
