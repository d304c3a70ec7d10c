/*
 * Pairs an Integer topic code with its display name. Neither is validated, so a code without a
 * name, or null for both, is accepted.
 */
package com.dw.btime.dto.event;

import java.io.Serializable;

public class EventTopicTag implements Serializable {
    private Integer code;
    private String  name;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
