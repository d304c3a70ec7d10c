/*
 * Carries a litclass Activity with four receiver fields: a numeric receiver, an avatar, a title
 * and a numeric receiverType. It has the same fields as MsgLitClassPraiseReceiveData but is a
 * separate type, so one cannot be passed where the other is expected without copying field by
 * field.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.activity.Activity;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class MsgLitClassNoticeReceiveData implements Serializable {
    private static final long serialVersionUID = 2439768738816146699L;

    private com.dw.btime.dto.litclass.Activity activity;
    /**
     * Boxed Integer: unboxing it to an int throws NullPointerException when no receiver was set.
     */
    private Integer receiver;
    private String receiverAvatar;
    private String receiverTitle;
    /**
     * No codes for this field are defined here; compare values with equals rather than ==, since
     * Integer identity only holds for cached small values.
     */
    private Integer receiverType;

    public com.dw.btime.dto.litclass.Activity getActivity() {
        return activity;
    }

    public void setActivity(com.dw.btime.dto.litclass.Activity activity) {
        this.activity = activity;
    }

    public Integer getReceiver() {
        return receiver;
    }

    public void setReceiver(Integer receiver) {
        this.receiver = receiver;
    }

    public String getReceiverAvatar() {
        return receiverAvatar;
    }

    public void setReceiverAvatar(String receiverAvatar) {
        this.receiverAvatar = receiverAvatar;
    }

    public String getReceiverTitle() {
        return receiverTitle;
    }

    public void setReceiverTitle(String receiverTitle) {
        this.receiverTitle = receiverTitle;
    }

    public Integer getReceiverType() {
        return receiverType;
    }

    public void setReceiverType(Integer receiverType) {
        this.receiverType = receiverType;
    }
}
