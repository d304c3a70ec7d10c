/*
 * Holds an IMRoom and a nullable Boolean joined flag on top of CommonRes; a null joined means the
 * flag was not set.
 */
package com.dw.btime.dto.msg.association;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.im.IMRoom;

public class UserAssociationRoomRes extends CommonRes {

    private IMRoom imRoom;
    private Boolean joined;

    public IMRoom getImRoom() {
        return imRoom;
    }

    public void setImRoom(IMRoom imRoom) {
        this.imRoom = imRoom;
    }

    public Boolean getJoined() {
        return joined;
    }

    public void setJoined(Boolean joined) {
        this.joined = joined;
    }
}
