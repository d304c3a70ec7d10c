package com.dw.btime.engine.MsgHandlingCenter;

/**
 * Told by a runnable when the unread messages of a chat have all been pulled and stored.
 */
public interface MsgHandlingCenterListener {
    /**
     * @param type 0 user, 1 room, 2 service
     * @param id   the user or room id, -9999 for the service
     */
    void onUnreadMsgGetted(int type, long id);
}
