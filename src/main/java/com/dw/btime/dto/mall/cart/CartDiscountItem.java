/*
 * Holds one key and value string pair, both stored and returned unchanged; either may be null.
 */
package com.dw.btime.dto.mall.cart;

import java.io.Serializable;

public class CartDiscountItem implements Serializable {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
