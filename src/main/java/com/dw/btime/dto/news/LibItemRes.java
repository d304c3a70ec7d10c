/*
 * Adds one nullable string field, data, to the CommonRes response it extends, with a plain getter
 * and setter.
 */
package com.dw.btime.dto.news;

import com.dw.btime.dto.commons.CommonRes;

public class LibItemRes extends CommonRes {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
