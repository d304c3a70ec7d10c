/*
 * Pairs an integer type code with a data string; the class stores both as given and interprets
 * neither.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class PTBabyFoodCard implements Serializable {
    private String data;
    private Integer type;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
