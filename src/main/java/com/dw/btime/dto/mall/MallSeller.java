/*
 * Holds nick and phone strings and a Long sid. None of them is checked for format, and each may be
 * null.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class MallSeller implements Serializable {
    private String nick;
    private String phone;
    private Long   sid;

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Long getSid() {
        return sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }
}
