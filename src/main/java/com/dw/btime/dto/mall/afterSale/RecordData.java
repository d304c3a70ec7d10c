/*
 * Holds a name, a data string and an Integer type. The type codes are not defined here, and this
 * class never interprets data by its type.
 */
package com.dw.btime.dto.mall.afterSale;

import java.io.Serializable;

public class RecordData implements Serializable {
    private String  data;
    private String  name;
    private Integer type;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
