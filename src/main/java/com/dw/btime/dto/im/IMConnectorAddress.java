package com.dw.btime.dto.im;

import java.io.Serializable;

/**
 * Data object as the server sends it: one address of the IM connector (the MQTT broker) that
 * AuthData.addList names. Fields the server leaves out stay null.
 */
public class IMConnectorAddress implements Serializable {
    private static final long serialVersionUID = 1378256970541849107L;

    private String host;
    private Integer port;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }
}
