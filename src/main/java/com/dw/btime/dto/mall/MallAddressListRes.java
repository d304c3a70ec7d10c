package com.dw.btime.dto.mall;

import com.dw.btime.dto.commons.CommonRes;

import java.util.ArrayList;

/**
 * Response carrying a list of MallAddress entries, typed as the concrete ArrayList rather than
 * List.
 */
public class MallAddressListRes extends CommonRes {
	private ArrayList<MallAddress> list;

    public void setList(ArrayList<MallAddress> list) {
        this.list = list;
    }

    public ArrayList<MallAddress> getList() {
        return list;
    }
}
