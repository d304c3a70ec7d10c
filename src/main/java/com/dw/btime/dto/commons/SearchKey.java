package com.dw.btime.dto.commons;

import com.dw.btime.dto.commons.cell.MItemData;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class SearchKey implements Serializable {
    private static final long serialVersionUID = 1158933478093812717L;

    private Long bid;
    private MItemData key;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public MItemData getKey() {
        return key;
    }

    public void setKey(MItemData key) {
        this.key = key;
    }
}
