package com.dw.btime.dto.hardware.common;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.commons.CommonRes;

public class HDCommonRes extends CommonRes {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Parses data, a JSON text, into the given class; null when there is no data.
     */
    public <T> T getModel(Class<T> clazz) {
        if (data == null) {
            return null;
        }
        return GsonUtil.convertJsonToObj(data, clazz);
    }
}
