package com.dranoria.upload.model;

/**
 * Answer to the upload server query: server.server is the host to upload to.
 */
public class ServerRes extends CommonRes {
    private UploadServer server;

    public UploadServer getServer() {
        return server;
    }

    public void setServer(UploadServer server) {
        this.server = server;
    }

    public static class UploadServer {
        private String server;

        public String getServer() {
            return server;
        }

        public void setServer(String server) {
            this.server = server;
        }
    }
}
