/*
 * Response that carries one IMRoomUser record together with the shared CommonRes fields.
 */
package com.dw.btime.dto.im;

import com.dw.btime.dto.commons.CommonRes;

public class IMRoomUserRes extends CommonRes {
    private IMRoomUser roomUser;

    public IMRoomUser getRoomUser() {
        return roomUser;
    }

    public void setRoomUser(IMRoomUser roomUser){
        this.roomUser = roomUser;
    }
}
