/*
 * Response that wraps one LibFM in data, alongside the fields inherited from CommonRes.
 */
package com.dw.btime.dto.audio;

import com.dw.btime.dto.commons.CommonRes;

public class LibFMRes extends CommonRes{
    private static final long serialVersionUID = 1L;

    private LibFM data;

    public LibFM getData() {
        return data;
    }

    public void setData(LibFM data) {
        this.data = data;
    }
}
