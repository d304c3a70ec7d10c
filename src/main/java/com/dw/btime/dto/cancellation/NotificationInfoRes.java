package com.dw.btime.dto.cancellation;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response data of the NotificationInfo request.
 * Fields the server leaves out stay null.
 */
public class NotificationInfoRes extends CommonRes {
    private static final long serialVersionUID = 2219206787046054367L;

    private NotificationInfo notificationInfo;

    public NotificationInfo getNotificationInfo() {
        return notificationInfo;
    }

    public void setNotificationInfo(NotificationInfo notificationInfo) {
        this.notificationInfo = notificationInfo;
    }
}
