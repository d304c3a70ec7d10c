// Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: only the members the app calls; no push connection is made.
package com.igexin.sdk.message;

public class GTNotificationMessage {
    private String messageId;
    private String title;
    private String content;

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
