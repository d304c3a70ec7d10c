/*
 * Holds a sid, a name and an avatar String as a small serializable value with plain accessors and
 * no validation.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;

public class HomeWorkGroup implements Serializable {
    private String avatar;
    /**
     * A nullable Long; unboxing it before it is set throws NullPointerException.
     */
    private Long sid;
    private String name;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Long getSid() {
        return sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
