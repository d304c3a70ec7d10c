/*
 * Serializable holder with public fields for one contact: uid, display fields, a service flag, add
 * and update times, and tracking info.
 */
package com.dw.btime.im.structv1;

import java.io.Serializable;

public class IMUsualContactV1 implements Serializable {
    public long uid;
    public String nickname;
    public String gender;
    public String avatar;
    public String relative;
    public long updateTime;
    public boolean isService;
    public long addTime;
    public String logTrackInfo;
}
