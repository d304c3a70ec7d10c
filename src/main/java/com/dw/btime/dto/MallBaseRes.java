/*
 * Generic response: the CommonRes fields plus one payload of type T, null when absent.
 */
package com.dw.btime.dto;

import com.dw.btime.dto.commons.CommonRes;

public class MallBaseRes<T> extends CommonRes {
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
