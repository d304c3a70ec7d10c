package com.dw.btime.dto.mall;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response carrying one MallAddress, null until setAddress is called.
 */
public class MallAddressRes extends CommonRes {
    private MallAddress address;

    public void setAddress(MallAddress address) {
        this.address = address;
    }

    public MallAddress getAddress() {
        return address;
    }
}
