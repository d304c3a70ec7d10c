/*
 * Holds one des string, stored and returned unchanged.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class MallItemTip implements Serializable {
    private String des;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
