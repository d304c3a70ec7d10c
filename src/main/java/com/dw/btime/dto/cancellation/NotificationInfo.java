package com.dw.btime.dto.cancellation;

import java.io.Serializable;
import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class NotificationInfo implements Serializable {
    private static final long serialVersionUID = 2172325502922576436L;

    private List<NotificationItemInfo> notificationItemInfos;

    public List<NotificationItemInfo> getNotificationItemInfos() {
        return notificationItemInfos;
    }

    public void setNotificationItemInfos(List<NotificationItemInfo> notificationItemInfos) {
        this.notificationItemInfos = notificationItemInfos;
    }
}
