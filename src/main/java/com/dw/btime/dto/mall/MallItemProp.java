/*
 * Holds one name and value string pair, both stored and returned unchanged; either may be null.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class MallItemProp implements Serializable {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
