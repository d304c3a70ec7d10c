/*
 * Plain data holder for one ringtone push message, with its id, control flag and file name each
 * read and written through a getter and setter.
 */
package com.dw.btime.dto.hardware.ring;

public class AISRingPushData {
    //铃声id
    private Long  rid;
    //0 删除 1 更新
    private Integer ctrl;
    //铃声文件名称
    private String text;


    public Long getRid() {
        return rid;
    }

    public void setRid(Long rid) {
        this.rid = rid;
    }

    public Integer getCtrl() {
        return ctrl;
    }

    /**
     * No check is made here, so a ctrl value other than 0 or 1 is stored as given.
     */
    public void setCtrl(Integer ctrl) {
        this.ctrl = ctrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
