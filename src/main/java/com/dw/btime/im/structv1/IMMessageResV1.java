/*
 * Holds a server response, on top of CommonRes, with three separate lists of user, room and
 * service messages. Each list may be null if the response did not set it.
 */
package com.dw.btime.im.structv1;

import com.dw.btime.dto.commons.CommonRes;

import java.util.ArrayList;
import java.util.List;

public class IMMessageResV1 extends CommonRes {
    private ArrayList<IMUserMessageV1> userMsgList;
    /**
     * Typed as List, while the other two lists are ArrayList, so its setter accepts any List
     * implementation.
     */
    private List<IMRoomMessageV1> roomMsgList;
    private ArrayList<IMServiceMessageV1> serviceMsgList;

    public ArrayList<IMUserMessageV1> getUserMsgList() {
        return userMsgList;
    }

    public void setUserMsgList(ArrayList<IMUserMessageV1> userMsgList) {
        this.userMsgList = userMsgList;
    }

    public List<IMRoomMessageV1> getRoomMsgList() {
        return roomMsgList;
    }

    public void setRoomMsgList(List<IMRoomMessageV1> roomMsgList) {
        this.roomMsgList = roomMsgList;
    }

    public ArrayList<IMServiceMessageV1> getServiceMsgList() {
        return serviceMsgList;
    }

    public void setServiceMsgList(ArrayList<IMServiceMessageV1> serviceMsgList) {
        this.serviceMsgList = serviceMsgList;
    }
}
