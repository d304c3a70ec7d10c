package com.dw.btime.dto.file;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response data of the UploadServer request.
 * Fields the server leaves out stay null.
 */
public class UploadServerRes extends CommonRes {
    private static final long serialVersionUID = 1091354489357272225L;

    private UploadServer server;

    public UploadServer getServer() {
        return server;
    }

    public void setServer(UploadServer server) {
        this.server = server;
    }
}
