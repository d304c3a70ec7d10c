package com.dw.btime.dto.mall.cart;

import java.io.Serializable;

/**
 * Pairs a name with a Long sid; neither setter checks its argument, so either field may be null,
 * empty or any value.
 */
public class CartSeller implements Serializable {
    private String name;
    private Long   sid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getSid() {
        return sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }
}
