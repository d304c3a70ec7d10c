package com.dw.btime.dto.im.message;

/**
 * Integer message-type codes compared by value, so each code must stay unique and unchanged.
 */
public interface ImMessageType {
    public static final int LEAVE_ROOM_VALUE = 1;
    //conversation remove from live messages.
    public static final int REMOVE_COMMUNITY_CONTACT = 2;
}
