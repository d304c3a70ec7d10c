/*
 * Response that wraps a single IMRoom together with the shared CommonRes fields.
 */
package com.dw.btime.dto.im;

import com.dw.btime.dto.commons.CommonRes;

public class IMRoomRes extends CommonRes {
    IMRoom room;

    public IMRoom getRoom() {
        return room;
    }

    public void setRoom(IMRoom room) {
        this.room = room;
    }
}
