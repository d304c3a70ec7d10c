/*
 * Pairs a name string with an Integer value as one identity option; neither field is checked, so
 * both may be null.
 */
package com.dw.btime.dto.community.opt;

import java.io.Serializable;

public class UserIdentityOpt implements Serializable {
    private String  name;
    private Integer value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
