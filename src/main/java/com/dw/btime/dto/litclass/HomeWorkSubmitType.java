/*
 * Describes one submit type as a serializable value pairing an Integer type with its text
 * description, a status and a serverDefinate value.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;

public class HomeWorkSubmitType implements Serializable {
    private Integer serverDefinate;
    private Integer status;
    private Integer type;
    /**
     * typeDes is stored beside type and is not derived from it, so changing type leaves the
     * description as it was.
     */
    private String typeDes;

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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getTypeDes() {
        return typeDes;
    }

    public void setTypeDes(String typeDes) {
        this.typeDes = typeDes;
    }
}
