package com.dw.btime.dto.file;

import java.io.Serializable;

/**
 * The upload server the client is told to use: its host and the area it serves.
 * Fields the server leaves out stay null.
 */
public class UploadServer implements Serializable {
    private static final long serialVersionUID = 8209471538211406612L;

    private String server;
    private String area;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }
}
