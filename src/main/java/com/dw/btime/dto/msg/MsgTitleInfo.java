/*
 * Groups a MsgTitleUser, a MsgTitleButton and an Integer titleType into one object. Any of them
 * may be null, and the class declares no Serializable or Parcelable interface.
 */
package com.dw.btime.dto.msg;

public class MsgTitleInfo {
    private MsgTitleUser titleUser;
    private MsgTitleButton titleButton;
    private Integer titleType;

    public MsgTitleUser getTitleUser() {
        return titleUser;
    }

    public void setTitleUser(MsgTitleUser titleUser) {
        this.titleUser = titleUser;
    }

    public MsgTitleButton getTitleButton() {
        return titleButton;
    }

    public void setTitleButton(MsgTitleButton titleButton) {
        this.titleButton = titleButton;
    }

    public Integer getTitleType() {
        return titleType;
    }

    public void setTitleType(Integer titleType) {
        this.titleType = titleType;
    }
}
