/*
 * Bundles a receiver title and avatar string with a list of CardSignDataItem entries, serializable
 * as one unit.
 */
package com.dw.btime.dto.msg;

import java.io.Serializable;
import java.util.List;

public class MsgLitClassStudentCardSignData implements Serializable {

    private String receiverTitle;
    private String receiverAvatar;
    private List<CardSignDataItem> list;

    public String getReceiverTitle() {
        return receiverTitle;
    }

    public void setReceiverTitle(String receiverTitle) {
        this.receiverTitle = receiverTitle;
    }

    public String getReceiverAvatar() {
        return receiverAvatar;
    }

    public void setReceiverAvatar(String receiverAvatar) {
        this.receiverAvatar = receiverAvatar;
    }

    public List<CardSignDataItem> getList() {
        return list;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through
     * getList; null is accepted.
     */
    public void setList(List<CardSignDataItem> list) {
        this.list = list;
    }
    
}
