package com.dw.btime.dto.msg;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class MsgTitleButtonItem implements Serializable {
    private static final long serialVersionUID = 7001512608204737201L;

    private String title;
    private String targetQbb6url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTargetQbb6url() {
        return targetQbb6url;
    }

    public void setTargetQbb6url(String targetQbb6url) {
        this.targetQbb6url = targetQbb6url;
    }
}
