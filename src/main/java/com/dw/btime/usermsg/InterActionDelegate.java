package com.dw.btime.usermsg;

/**
 * What the interaction message list (usermsg.adapter.MsgAdapter) asks of the page that hosts it.
 */
public interface InterActionDelegate {
    String getPageNameWithId();

    /**
     * Height left for the empty row, so it fills the visible list.
     */
    int getEmptyHeight();

    void addLogV3(String eventName, String trackInfo);

    void onQbb6Click(String url);

    void onFollow(long fuid, long tuid, boolean follow, String track);

    void onMsgReply(String replyTip, long commentId, long replyId, long targetUid, int contentType, int target);
}
