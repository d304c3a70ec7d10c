/*
 * Holds a description, an all flag and group data as a raw JSON string that this class never
 * parses.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;

public class PraiseData implements Serializable {
    private String groupJson;
    /**
     * Boxed, so null is a third state beside true and false.
     */
    private Boolean all;
    private String des;

    public String getGroupJson() {
        return groupJson;
    }

    public void setGroupJson(String groupJson) {
        this.groupJson = groupJson;
    }

    public Boolean getAll() {
        return all;
    }

    public void setAll(Boolean all) {
        this.all = all;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
