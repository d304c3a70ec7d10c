/*
 * Response wrapper pairing CommonRes with one MallItemModels payload under data. It is null until
 * set.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.commons.CommonRes;

public class MallItemModelsRes extends CommonRes {
    private MallItemModels data;

    public MallItemModels getData() {
        return data;
    }

    public void setData(MallItemModels data) {
        this.data = data;
    }
}
