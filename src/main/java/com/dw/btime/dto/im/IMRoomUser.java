/*
 * Describes one user's record in a room: ids, names, level, avatar, process, status, stick and
 * baby details, plus creation and update times. Instances can be serialized, and they sort by
 * creation date with the earliest first and unknown dates last.
 */
package com.dw.btime.dto.im;

import java.io.Serializable;
import java.util.Date;

public class IMRoomUser implements Serializable, Comparable<IMRoomUser> {

    private static final long serialVersionUID = 7227970687355986476L;

    private Long roomId;
    private Long userId;
    private String nickname;
    private String screenName;
    private Integer level;
    private Integer process;
    private String avatar;
    /**
     * Held as a Long, unlike creationDate, which is a Date; the sort order does not use it.
     */
    private Long updateDate;
    /**
     * A boxed Integer. IInstantMessage.UserStatus defines Normal 0 and Removed 1, but nothing in
     * this class links the field to those values or checks them.
     */
    private Integer status;
    private Date creationDate;
    /**
     * A primitive boolean, so it reads false until set, unlike the boxed fields, which start as
     * null.
     */
    private boolean deleted;
    private Integer stick;
    private Date babyBirth;
    private Integer babyType;

    public Long getRoomId() {
        return roomId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getProcess() {
        return process;
    }

    public void setProcess(Integer process) {
        this.process = process;
    }

    public Integer getStick() {
        return stick;
    }

    public void setStick(Integer stick) {
        this.stick = stick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Long updateDate) {
        this.updateDate = updateDate;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public Date getBabyBirth() {
        return babyBirth;
    }

    public void setBabyBirth(Date babyBirth) {
        this.babyBirth = babyBirth;
    }

    /**
     * Sorts by creationDate in ascending order: 1000 ms against 2000 ms gives -1, so the earlier
     * user comes first. A missing date sorts last: null against a set date gives +1, and two nulls
     * give 1-1=0. Equal times also return 0, so a stable sort such as Collections.sort keeps those
     * users in their input order.
     */
    @Override
    public int compareTo(IMRoomUser another) {
        int begin = 0;
        if (this.getCreationDate() == null) {
            begin++;
        }
        if (another.getCreationDate() == null) {
            begin--;
        }
        if (this.getCreationDate() != null && another.getCreationDate() != null) {
            long iNow = this.getCreationDate().getTime();
            long iAnother = another.getCreationDate().getTime();
            if (iNow > iAnother) {
                begin = 1;
            } else if (iNow < iAnother) {
                begin = -1;
            }
        }
        return begin;
    }

    public Integer getBabyType() {
        return babyType;
    }

    public void setBabyType(Integer babyType) {
        this.babyType = babyType;
    }
}
