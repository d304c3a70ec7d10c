/*
 * Holds name and des strings with an Integer type code. The allowed type values are not defined
 * here, and all three fields may be null.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class MallTag implements Serializable {
    private String  des;
    private String  name;
    private Integer type;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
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
