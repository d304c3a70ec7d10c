package com.dw.btime.dto.commons;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class TitlebarRightTool implements Serializable {
    private static final long serialVersionUID = 1038415951165564944L;

    private String qbb6url;
    private Integer type;

    public String getQbb6url() {
        return qbb6url;
    }

    public void setQbb6url(String qbb6url) {
        this.qbb6url = qbb6url;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
