/*
 * Response wrapper pairing CommonRes with one MallLogistics payload under data. It is null until
 * set.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.commons.CommonRes;

public class MallLogisticsRes extends CommonRes {
    private MallLogistics data;

    public void setData(MallLogistics data){
        this.data= data;
    }
    public MallLogistics getData(){
        return data;
    }
}
