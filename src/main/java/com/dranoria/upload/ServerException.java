package com.dranoria.upload;

/**
 * A request the server answered with a failure: code is its rc (0 when only a message is known).
 */
public class ServerException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int code;

    public ServerException(String message) {
        super(message);
        this.code = 0;
    }

    public ServerException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
