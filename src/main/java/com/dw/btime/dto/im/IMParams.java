/*
 * Settings carried inside AuthRes: the heartbeat interval, a room's maximum capacity, and two
 * Integer switches, one for host-only adding and one for showing community fans. The fields are
 * package-private and boxed, so each one reads null until it is set.
 */
package com.dw.btime.dto.im;

public class IMParams {
    //心跳间隔
    Long heartbeat;
    Integer roomMaxCapacity;
    Integer roomHostAddOnly;
    Integer showCommunityFans;

    public Integer getRoomMaxCapacity() {
        return roomMaxCapacity;
    }

    public void setRoomMaxCapacity(Integer roomMaxCapacity) {
        this.roomMaxCapacity = roomMaxCapacity;
    }

    public Integer getRoomHostAddOnly() {
        return roomHostAddOnly;
    }

    public void setRoomHostAddOnly(Integer roomHostAddOnly) {
        this.roomHostAddOnly = roomHostAddOnly;
    }

    public Integer getShowCommunityFans() {
        return showCommunityFans;
    }

    public void setShowCommunityFans(Integer showCommunityFans) {
        this.showCommunityFans = showCommunityFans;
    }

    public Long getHeartbeat() {
        return heartbeat;
    }

    public void setHeartbeat(Long heartbeat) {
        this.heartbeat = heartbeat;
    }
}
