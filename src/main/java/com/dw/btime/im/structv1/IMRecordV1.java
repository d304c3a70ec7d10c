/*
 * Serializable holder with public fields for one record: display text, status flags, counts, and
 * the message, room and user ids it points to.
 */
package com.dw.btime.im.structv1;

import java.io.Serializable;

public class IMRecordV1 implements Serializable {
    public String des;
    public String avatar;
    public String title;
    /**
     * Starts at -1 rather than 0, so an unset status can be told apart from a zero code.
     */
    public int status = -1;
    public int disturb;
    public int read;
    public long updateTime;
    public int type;
    public int contentType;
    public int size;
    public long msgId;
    public long roomId;
    public long fromUid; //发送用户Id
    public long toUid;
}
