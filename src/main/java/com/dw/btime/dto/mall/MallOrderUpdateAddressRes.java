/*
 * Wraps the address-update result from MallOrderUpdateAddressData in the shared CommonRes
 * response.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.commons.CommonRes;

public class MallOrderUpdateAddressRes extends CommonRes {

    private MallOrderUpdateAddressData data;

    public MallOrderUpdateAddressData getData() {
        return data;
    }

    public void setData(MallOrderUpdateAddressData data) {
        this.data = data;
    }

}
