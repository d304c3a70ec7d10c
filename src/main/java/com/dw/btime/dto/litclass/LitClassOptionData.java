/*
 * Holds a content String with Integer status and serverDefinate values in a serializable value,
 * read and written through plain accessors.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;

public class LitClassOptionData implements Serializable {
    private String content;
    /**
     * Both Integer fields start null; unboxing either before it is set throws
     * NullPointerException.
     */
    private Integer serverDefinate;
    private Integer status;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getServerDefinate() {
        return serverDefinate;
    }

    public void setServerDefinate(Integer serverDefinate) {
        this.serverDefinate = serverDefinate;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
