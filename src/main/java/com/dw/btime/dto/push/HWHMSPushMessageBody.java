package com.dw.btime.dto.push;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class HWHMSPushMessageBody implements Serializable {
    private static final long serialVersionUID = 2385845556127725766L;

    private PushMessageData content;

    public PushMessageData getContent() {
        return content;
    }

    public void setContent(PushMessageData content) {
        this.content = content;
    }
}
