package com.dw.btime.dto.mall;

import java.io.Serializable;
import java.util.List;

/**
 * Holds a list of CouponMultiSelectItemVO entries plus one message string; it declares no
 * serialVersionUID, so the runtime computes one from the class structure and changing the fields
 * changes it.
 */
public class CouponMultiSelectVO implements Serializable {
    private List<CouponMultiSelectItemVO> items;
    private String                        showMsg;

    public List<CouponMultiSelectItemVO> getItems() {
        return items;
    }

    public void setItems(List<CouponMultiSelectItemVO> items) {
        this.items = items;
    }

    public String getShowMsg() {
        return showMsg;
    }

    public void setShowMsg(String showMsg) {
        this.showMsg = showMsg;
    }
}
