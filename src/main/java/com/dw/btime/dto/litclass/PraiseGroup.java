/*
 * Identifies one entry by sid, with a display name and an avatar string; the three fields are
 * independent and nullable, and the setters store values unchecked.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;

public class PraiseGroup implements Serializable {
    private String avatar;
    private String name;
    private Long sid;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getSid() {
        return sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }
}
