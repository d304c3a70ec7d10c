package com.dw.btve.common;

/**
 * Error of the video/photo engine layer. Each factory names one kind of failure; exception(int)
 * carries the return code of a native call in its message.
 */
public class TException extends Exception {
    private static final long serialVersionUID = 1L;

    public TException(String message) {
        super(message);
    }

    public static TException exception() {
        return new TException("unknown error");
    }

    public static TException exception(int code) {
        return new TException("native error: " + code);
    }

    public static TException exception(String message) {
        return new TException(message);
    }

    public static TException initException() {
        return new TException("init failed");
    }

    public static TException notInitException() {
        return new TException("not initialized");
    }

    public static TException reInitException() {
        return new TException("already initialized");
    }

    public static TException invalidParamException() {
        return new TException("invalid param");
    }
}
