/*
 * Holds one community contact entry: an avatar, a screen name, a friendId and an updateTime Date,
 * with getters and setters and no logic.
 */
package com.dw.btime.dto.im;

import java.io.Serializable;
import java.util.Date;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class IMContactCommunity implements Serializable {
    /**
     * Java serialization rejects a stream whose serialVersionUID differs, so this value must stay
     * fixed.
     */
    private static final long serialVersionUID = 8352536264252369767L;

    private String avatar;
    private Long friendId;
    private String screenName;
    /**
     * updateTime is a java.util.Date here, while IMContactGroup keeps its updateTime as a Long.
     */
    private Date updateTime;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Long getFriendId() {
        return friendId;
    }

    public void setFriendId(Long friendId) {
        this.friendId = friendId;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
